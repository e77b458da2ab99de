/*
 * Adapter that turns a list of OrderBean records into rows of order cards, each showing pickup and
 * drop-off details, timestamps, elapsed time since the order was placed, and payment type. getView
 * fills each row's views from the order at that position and attaches one shared click listener to
 * every button. The listener reads the row position from the button's tag. It then either opens
 * the dialer, opens another screen with the order as a serialized extra, or hands the "finish"
 * click to an optional OnFinishClickListener set through setFinishListener.
 */
package com.renlarex.steward.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renlarex.steward.OrderDetailActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.ShowCourseActivity;
import com.renlarex.steward.bean.OrderBean;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.ToastUtil;

import java.util.List;

public class SendingOrderAdapter extends BaseAdapter {

	private static final String TAG = "SendingOrderAdapter";
	/**
	 * Holds the caller's list itself rather than a copy, so getCount and getView always read its
	 * current contents.
	 */
	private List<OrderBean> list;
	private Context mContext;
	/**
	 * Optional; while it is null, taps on a row's finish button have no effect.
	 */
	private OnFinishClickListener finishListener;

	public SendingOrderAdapter(Context context, List<OrderBean> list) {
		this.mContext = context;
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
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its views are cached in a ViewHolder stored as the row's tag; recycled rows reuse
		// that holder instead of calling findViewById again.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_statu_three, null);
			viewHolder = new ViewHolder();
			viewHolder.mTv_from_address = (TextView) convertView.findViewById(R.id.tv_from_address);
			viewHolder.mTv_from_name = (TextView) convertView.findViewById(R.id.tv_from_name);
			viewHolder.mTv_to_address = (TextView) convertView.findViewById(R.id.tv_to_address);
			viewHolder.mTv_to_name = (TextView) convertView.findViewById(R.id.tv_to_name);
			viewHolder.mTv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
			viewHolder.mTv_notification_date = (TextView) convertView.findViewById(R.id.tv_notification_date);
			viewHolder.mTv_pass_time = (TextView) convertView.findViewById(R.id.tv_pass_time);
			viewHolder.mBtn_finish = (Button) convertView.findViewById(R.id.btn_finish);
			viewHolder.mBtn_show_course = (Button) convertView.findViewById(R.id.btn_show_course);
			viewHolder.mTv_response_date = (TextView) convertView.findViewById(R.id.tv_response_date);
			viewHolder.mTv_get_date = (TextView) convertView.findViewById(R.id.tv_get_date);
			viewHolder.mTv_time_unit = (TextView) convertView.findViewById(R.id.tv_time_unit);
			viewHolder.mTv_pay_type = (TextView) convertView.findViewById(R.id.tv_pay_type);
			viewHolder.mBtn_call_merchant = (Button) convertView.findViewById(R.id.btn_call_merchant);
			viewHolder.mBtn_call_customer = (Button) convertView.findViewById(R.id.btn_call_customer);
			viewHolder.mTv_from_shopname = (TextView) convertView.findViewById(R.id.tv_from_shopname);
			viewHolder.mBtn_order_detail = (Button) convertView.findViewById(R.id.btn_order_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OrderBean order = list.get(position);

		viewHolder.mTv_from_shopname.setText(order.getShopsname());
		viewHolder.mTv_from_address.setText(order.getStartplace());
		viewHolder.mTv_from_name.setText(order.getShop_username());
		viewHolder.mTv_to_address.setText(order.getFinishplace());
		viewHolder.mTv_to_name.setText(order.getUsername());
		viewHolder.mTv_order_id.setText(order.getDisnum());
		// The position is written into every button's tag on each bind because rows are recycled;
		// otherwise a reused row's buttons would act on the order it showed earlier.
		viewHolder.mBtn_call_merchant.setTag(position);
		viewHolder.mBtn_call_merchant.setOnClickListener(onClickListener);
		viewHolder.mBtn_call_customer.setTag(position);
		viewHolder.mBtn_call_customer.setOnClickListener(onClickListener);
		viewHolder.mBtn_order_detail.setTag(position);
		viewHolder.mBtn_order_detail.setOnClickListener(onClickListener);

		// A null or empty place time blanks all three time fields, so a recycled row does not keep
		// another order's values.
		if (order.getPlacetime() != null && !order.getPlacetime().equals("")) {
			// The stored value is multiplied by 1000, so it is treated as seconds since the epoch
			// and turned into milliseconds, the unit System.currentTimeMillis uses.
			long realTime = Long.valueOf(order.getPlacetime()) * 1000;
			viewHolder.mTv_notification_date.setText(CommonUtil.getDateToString(realTime));
			Integer passTime = CommonUtil.getDateToIntMinute(System.currentTimeMillis() - realTime);
			// Elapsed minutes are shown in the largest fitting unit with integer division, e.g.
			// 3000 gives 2 days, 90 gives 1 hour and 45 stays 45 minutes; because the tests are
			// strict, exactly 1440 shows as 24 hours and exactly 60 as 60 minutes.
			if (passTime > 1440) {
				viewHolder.mTv_pass_time.setText(String.valueOf(passTime / 1440));
				viewHolder.mTv_time_unit.setText("天");
			} else if (passTime > 60) {
				viewHolder.mTv_pass_time.setText(String.valueOf(passTime / 60));
				viewHolder.mTv_time_unit.setText("小时");
			} else if (passTime < 0) {
				viewHolder.mTv_pass_time.setText("");
				viewHolder.mTv_time_unit.setText("请修改手机时间");
			} else {
				viewHolder.mTv_pass_time.setText(String.valueOf(passTime));
				viewHolder.mTv_time_unit.setText("分钟");
			}
		} else {
			viewHolder.mTv_notification_date.setText("");
			viewHolder.mTv_pass_time.setText("");
			viewHolder.mTv_time_unit.setText("");
		}

		// Receive and pickup times are likewise seconds converted to milliseconds, but unlike
		// place time they are parsed without an empty check.
		viewHolder.mTv_response_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getReceivetime()) * 1000));
		viewHolder.mTv_get_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getGetgoodstime()) * 1000));

		viewHolder.mBtn_finish.setTag(position);
		viewHolder.mBtn_finish.setOnClickListener(onClickListener);

		viewHolder.mBtn_show_course.setTag(position);
		viewHolder.mBtn_show_course.setOnClickListener(onClickListener);
		// "1" is cash on delivery, with the total, and "2" electronic payment; any other value
		// clears the label.
		if (order.getPaytype().equals("1")) {
			viewHolder.mTv_pay_type.setText("货到付款（￥" + order.getTotal_money() + "）");

		} else if (order.getPaytype().equals("2")) {
			viewHolder.mTv_pay_type.setText("电子支付");
		} else {
			viewHolder.mTv_pay_type.setText("");
		}
		return convertView;
	}

	/**
	 * A single listener serves every button in every row; it tells the buttons apart by view id
	 * and the rows apart by the position in the tag.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each button's tag is set in getView before its listener is attached, so the tag
			// always holds an Integer position here.
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.btn_call_merchant:
				if (isSimExist()) {
					// ACTION_DIAL only opens the dialer with the number filled in and does not
					// place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getShopsphone()));
					mContext.startActivity(callIntent);
				} else {
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
				break;
			case R.id.btn_call_customer:
				if (isSimExist()) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getUserphone()));
					mContext.startActivity(callIntent);
				} else {
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
				break;
			case R.id.btn_order_detail: {
				Intent orderDetailIntent = new Intent(mContext, OrderDetailActivity.class);
				Bundle mDateBundle = new Bundle();
				mDateBundle.putSerializable("order", list.get(position));
				orderDetailIntent.putExtras(mDateBundle);
				mContext.startActivity(orderDetailIntent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
			case R.id.btn_show_course: {
				Intent showCourseIntent = new Intent(mContext, ShowCourseActivity.class);
				Bundle mDateBundle = new Bundle();
				mDateBundle.putSerializable("order", list.get(position));
				showCourseIntent.putExtras(mDateBundle);
				mContext.startActivity(showCourseIntent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
			case R.id.btn_finish:
				// The position is passed on unchanged, so the listener looks up the order in its
				// own copy of the list.
				if (finishListener != null) {
					finishListener.onFinishClick(position);
				}
				break;
			default:
				break;
			}
		}
	};

	public void setFinishListener(OnFinishClickListener finishListener) {
		this.finishListener = finishListener;
	}

	public interface OnFinishClickListener {
		public void onFinishClick(int position);
	}

	/**
	 * Caches one row's child views so that rebinding a recycled row skips the view lookups.
	 */
	static class ViewHolder {
		TextView mTv_from_shopname;
		TextView mTv_from_address;

		Button mBtn_order_detail;
		TextView mTv_from_name;
		TextView mTv_to_address;
		TextView mTv_to_name;
		TextView mTv_order_id;
		TextView mTv_notification_date;
		TextView mTv_pass_time;
		Button mBtn_finish;
		Button mBtn_show_course;
		TextView mTv_response_date;
		TextView mTv_get_date;
		TextView mTv_time_unit;
		Button mBtn_call_merchant;
		Button mBtn_call_customer;
		TextView mTv_pay_type;
	}

	/**
	 * Only SIM_STATE_ABSENT counts as missing; every other state, including unknown or locked,
	 * lets the dial intent go ahead.
	 */
	private boolean isSimExist() {
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		switch (mTelephonyManager.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			return false;
		default:
			return true;
		}
	}
}
