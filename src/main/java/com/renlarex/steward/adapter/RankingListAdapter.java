/*
 * Binds RankingBean entries to item_ranking_list rows and numbers each row by its position plus
 * one, so the list must already be in ranking order. Recycled rows are reused through a ViewHolder
 * kept in the view tag, and the first three positions get coloured badges.
 */
package com.renlarex.steward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.bean.RankingBean;

import java.util.List;

public class RankingListAdapter extends BaseAdapter {
	private static final String TAG = "RankingListAdapter";

	private Context mContext;
	private List<RankingBean> list;

	public RankingListAdapter(Context context, List<RankingBean> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Lookups run only on first inflation; later calls reuse the holder stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ranking_list, null);
			viewHolder = new ViewHolder();

			viewHolder.mTv_ranking = (TextView) convertView
					.findViewById(R.id.tv_ranking);
			viewHolder.mTv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.mTv_income = (TextView) convertView
					.findViewById(R.id.tv_income);
			viewHolder.mTv_orders = (TextView) convertView
					.findViewById(R.id.tv_orders);
			viewHolder.mTv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.mTv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mTv_ranking.setTag(position);
		// Positions 0, 1 and 2 get red, yellow and green badges with white text, and from position
		// 3 on the background is transparent with dark text. The last branch is needed because a
		// recycled view may still carry a top-three badge.
		if (position == 0) {
			viewHolder.mTv_ranking.setBackgroundResource(R.drawable.icon_ranking_red);
			viewHolder.mTv_ranking.setTextColor(mContext.getResources().getColor(R.color.white));
		} else if (position == 1) {
			viewHolder.mTv_ranking.setBackgroundResource(R.drawable.icon_ranking_yellow);
			viewHolder.mTv_ranking.setTextColor(mContext.getResources().getColor(R.color.white));
		} else if (position == 2) {
			viewHolder.mTv_ranking.setBackgroundResource(R.drawable.icon_ranking_green);
			viewHolder.mTv_ranking.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			viewHolder.mTv_ranking.setBackgroundResource(R.color.transparent);
			viewHolder.mTv_ranking.setTextColor(mContext.getResources().getColor(R.color.text_color_dark));
		}
		// Position 0 shows "1" and position 9 shows "10".
		viewHolder.mTv_ranking.setText(String.valueOf(position + 1));
		viewHolder.mTv_name.setText(list.get(position).getName());
		viewHolder.mTv_address.setText(list.get(position).getCommunity_name());
		// Revenue and order totals are shown exactly as the bean returns them, with no formatting
		// here.
		viewHolder.mTv_income.setText(list.get(position).getTotal_revenue());
		viewHolder.mTv_orders.setText(list.get(position).getTotal_order()
				);
		viewHolder.mTv_phone.setText(list.get(position).getPhone());

		return convertView;
	}

	static class ViewHolder {
		TextView mTv_ranking;
		TextView mTv_name;
		TextView mTv_income;
		TextView mTv_orders;
		TextView mTv_address;
		TextView mTv_phone;
	}
}
