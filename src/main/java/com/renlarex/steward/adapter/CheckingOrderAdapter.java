package com.renlarex.steward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.bean.CheckingOrderBean;
import com.renlarex.steward.utils.CommonUtil;

import java.util.List;

/**
 * 审核页的订单列表: 小区名、商铺名、下单时间.
 */
public class CheckingOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<CheckingOrderBean> list;

	public CheckingOrderAdapter(Context context, List<CheckingOrderBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_checking_order, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTv_housername = (TextView) convertView
					.findViewById(R.id.tv_housername);
			viewHolder.mTv_shopsname = (TextView) convertView
					.findViewById(R.id.tv_shopsname);
			viewHolder.mTv_placetime = (TextView) convertView
					.findViewById(R.id.tv_placetime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CheckingOrderBean order = list.get(position);
		viewHolder.mTv_housername.setText(order.getHousername());
		viewHolder.mTv_shopsname.setText(order.getShopsname());
		viewHolder.mTv_placetime.setText(formatTime(order.getPlacetime()));

		return convertView;
	}

	/**
	 * Unix 秒 -> "yyyy-MM-dd HH:mm"; 空或不是数字时显示空串.
	 */
	private String formatTime(String seconds) {
		try {
			return CommonUtil.getDateToString(Long.parseLong(seconds.trim()) * 1000);
		} catch (Exception e) {
			return "";
		}
	}

	static class ViewHolder {
		TextView mTv_housername;
		TextView mTv_shopsname;
		TextView mTv_placetime;
	}
}
