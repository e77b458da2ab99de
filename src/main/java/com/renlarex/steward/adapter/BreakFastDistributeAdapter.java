/*
 * Shows one row per DistributeBean distribution order: date and time, pickup place, total
 * portions, and how many were sent versus how many remain. getView recycles rows through a
 * ViewHolder and tags the single detail button with its position. The shared click listener reads
 * that tag and passes the matching bean to DistributeDetailActivity.
 */
package com.renlarex.steward.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renlarex.steward.DistributeDetailActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.bean.DistributeBean;

import java.util.List;

public class BreakFastDistributeAdapter extends BaseAdapter {
	private static final String TAG = BreakFastDistributeAdapter.class.getSimpleName();

	private List<DistributeBean> list;

	private Context mContext;

	public BreakFastDistributeAdapter(Context context, List<DistributeBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The row count is the size of the caller's list, which is held by reference.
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
		// With no recycled row, one is inflated and its views are cached in a ViewHolder tag.
		// Otherwise the cached holder is reused and all its texts are overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_breakfast_distribute, null);
			viewHolder = new ViewHolder();

			viewHolder.mTv_date = (TextView) convertView.findViewById(R.id.tv_date);

			viewHolder.mTv_pick_address = (TextView) convertView.findViewById(R.id.tv_pick_address);

			viewHolder.mTv_goods_profile = (TextView) convertView.findViewById(R.id.tv_goods_profile);

			viewHolder.mTv_pick_progress = (TextView) convertView.findViewById(R.id.tv_pick_progress);

			viewHolder.mBtn_order_detail = (Button) convertView.findViewById(R.id.btn_order_detail);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 订单月份 订单日期
		viewHolder.mTv_date.setText(list.get(position).getExpect_date() + "(" + list.get(position).getExpect_time() + ")");
		viewHolder.mTv_pick_address.setText(list.get(position).getFinishplace());
		// A total_num of 20 shows "总量20份". With 12 sent and 8 left the progress reads
		// "已发12份，剩余8份".
		viewHolder.mTv_goods_profile.setText("总量" + list.get(position).getTotal_num() + "份");
		viewHolder.mTv_pick_progress.setText("已发" + list.get(position).getSendgoods_num() + "份，剩余"
				+ list.get(position).getLeftover_nums() + "份");
		// The position tag is refreshed on each bind because a recycled button may have served
		// another row.
		viewHolder.mBtn_order_detail.setTag(position);
		viewHolder.mBtn_order_detail.setOnClickListener(onClickListener);

		return convertView;
	}

	@SuppressWarnings("unused")
	private boolean isSimExist() {
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isSimExist = true;
		switch (mTelephonyManager.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			isSimExist = false;
			break;
		}
		return isSimExist;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position comes from the tag set in getView; the view id then selects the action.
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.btn_order_detail:
				// 进入 订单详情界面
				Intent intent = new Intent(mContext, DistributeDetailActivity.class);
				Bundle bundle = new Bundle();
				// The row's bean travels in the extras under the key "order". Because
				// putSerializable is used, DistributeBean must implement Serializable.
				bundle.putSerializable("order", list.get(position));
				intent.putExtras(bundle);
				// mContext is cast to Activity right after starting the screen, so the adapter
				// must be built with an Activity context for the slide transition to apply.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
		}
	};
	static class ViewHolder {
		// 配送日期
		private TextView mTv_date;
		// 取货地址
		private TextView mTv_pick_address;
		// 总量
		private TextView mTv_goods_profile;
		// 进度
		private TextView mTv_pick_progress;

		private Button mBtn_order_detail;

	}

}
