package com.renlarex.steward.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.bean.StoreBean;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 旗下商店 / 推荐列表: 名称、电话、地址、添加时间.
 */
public class SubordinateListAdapter extends BaseAdapter {
	private Context mContext;
	private List<StoreBean> list;

	public SubordinateListAdapter(Context context, List<StoreBean> list) {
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
					R.layout.item_subordinate, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTv_name = (TextView) convertView
					.findViewById(R.id.tv_store_name);
			viewHolder.mTv_phone = (TextView) convertView
					.findViewById(R.id.tv_store_phone);
			viewHolder.mTv_address = (TextView) convertView
					.findViewById(R.id.tv_store_address);
			viewHolder.mTv_addtime = (TextView) convertView
					.findViewById(R.id.tv_store_addtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StoreBean store = list.get(position);
		viewHolder.mTv_name.setText(store.getName());
		viewHolder.mTv_phone.setText(store.getPhone());
		viewHolder.mTv_address.setText(store.getAddress());
		viewHolder.mTv_addtime.setText(formatTime(store.getAddtime()));

		return convertView;
	}

	/**
	 * Unix 秒 -> "yyyy-MM-dd"; 空或不是数字时显示空串.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(String seconds) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(seconds.trim()) * 1000);
		} catch (Exception e) {
			return "";
		}
	}

	static class ViewHolder {
		TextView mTv_name;
		TextView mTv_phone;
		TextView mTv_address;
		TextView mTv_addtime;
	}
}
