package com.renlarex.steward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.bean.IncomeBean;
import com.renlarex.steward.utils.CommonUtil;

import java.util.List;

/**
 * 营收明细: 配送单号、金额、时间.
 */
public class IncomeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IncomeBean> list;

	public IncomeListAdapter(Context context, List<IncomeBean> list) {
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
					R.layout.item_income, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTv_disnum = (TextView) convertView
					.findViewById(R.id.tv_income_disnum);
			viewHolder.mTv_money = (TextView) convertView
					.findViewById(R.id.tv_income_money);
			viewHolder.mTv_addtime = (TextView) convertView
					.findViewById(R.id.tv_income_addtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		IncomeBean income = list.get(position);
		viewHolder.mTv_disnum.setText("单号: " + (income.getDisnum() == null ? "" : income.getDisnum()));
		viewHolder.mTv_money.setText((income.getMoney() == null ? "" : income.getMoney()) + " 元");
		viewHolder.mTv_addtime.setText(formatTime(income.getAddtime()));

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
		TextView mTv_disnum;
		TextView mTv_money;
		TextView mTv_addtime;
	}
}
