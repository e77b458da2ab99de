/*
 * Binds OrderBean orders to item_order_statu_two rows. Each row shows the pickup shop, addresses,
 * names, order number, placement and receive dates, time elapsed since placement, pay type and an
 * editable goods number. A TextWatcher writes each typed goods number back into the bean of the
 * bound row by reading the field's position tag. One shared onClickListener serves every button:
 * it takes the row from the button's tag and dispatches on view id. It can dial the merchant or
 * customer, open OrderDetailActivity or ShowCourseActivity with the order, or report a submit to
 * the OnSubmitOrder listener.
 */
package com.renlarex.steward.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlarex.steward.OrderDetailActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.ShowCourseActivity;
import com.renlarex.steward.bean.OrderBean;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.ToastUtil;

import java.util.List;

public class ReceivedOrderAdapter extends BaseAdapter {
	private static final String TAG = "ReceivedOrderAdapter";

	/**
	 * Callback for the submit button. It receives the row position, which indexes the list the
	 * adapter was built with.
	 */
	public interface OnSubmitOrder {
		public void onSubmitOrder(int index);
	}

	private Context mContext;
	private List<OrderBean> list;
	private int index = -1;
	private OnSubmitOrder submitListener;

	public ReceivedOrderAdapter(Context context, List<OrderBean> list) {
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
		// Views and the goods-number watcher are set up only on first inflation, and recycled rows
		// reuse them through the holder tag. That is why the watcher finds its row from the
		// field's tag instead of capturing a position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_statu_two, null);
			viewHolder = new ViewHolder();

			viewHolder.mTv_from_address = (TextView) convertView
					.findViewById(R.id.tv_from_address);
			viewHolder.mTv_from_name = (TextView) convertView
					.findViewById(R.id.tv_from_name);
			viewHolder.mTv_to_address = (TextView) convertView
					.findViewById(R.id.tv_to_address);
			viewHolder.mTv_to_name = (TextView) convertView
					.findViewById(R.id.tv_to_name);
			viewHolder.mTv_order_id = (TextView) convertView
					.findViewById(R.id.tv_order_id);
			viewHolder.mTv_notification_date = (TextView) convertView
					.findViewById(R.id.tv_notification_date);
			viewHolder.mTv_pass_time = (TextView) convertView
					.findViewById(R.id.tv_pass_time);
			viewHolder.mBtn_submit = (Button) convertView
					.findViewById(R.id.btn_submit);
			viewHolder.mBtn_show_course = (Button) convertView
					.findViewById(R.id.btn_show_course);
			viewHolder.mTv_response_date = (TextView) convertView
					.findViewById(R.id.tv_response_date);
			viewHolder.mEt_goods_id = (EditText) convertView
					.findViewById(R.id.et_goods_id);
			final EditText etGoodsId = viewHolder.mEt_goods_id;
			// What is typed is kept in the order of the row the field is bound to.
			etGoodsId.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					// The tag is an Integer set during binding and is read at change time, so it
					// names the row most recently bound to this field.
					list.get((Integer) etGoodsId.getTag()).setMyGoodsNum(s.toString());
				}
			});
			viewHolder.mTv_time_unit = (TextView) convertView
					.findViewById(R.id.tv_time_unit);
			viewHolder.mBtn_call_merchant = (Button) convertView
					.findViewById(R.id.btn_call_merchant);
			viewHolder.mBtn_call_customer = (Button) convertView
					.findViewById(R.id.btn_call_customer);
			viewHolder.mTv_from_shopname = (TextView) convertView
					.findViewById(R.id.tv_from_shopname);
			viewHolder.mBtn_order_detail = (Button) convertView
					.findViewById(R.id.btn_order_detail);
			viewHolder.mTv_pay_type = (TextView) convertView
					.findViewById(R.id.tv_pay_type);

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
		// Each button carries its row position as a tag so the single shared onClickListener can
		// look up the order.
		viewHolder.mBtn_call_merchant.setTag(position);
		viewHolder.mBtn_call_merchant.setOnClickListener(onClickListener);
		viewHolder.mBtn_call_customer.setTag(position);
		viewHolder.mBtn_call_customer.setOnClickListener(onClickListener);
		viewHolder.mBtn_order_detail.setTag(position);
		viewHolder.mBtn_order_detail.setOnClickListener(onClickListener);
		
		// When placetime is null or empty, the date and elapsed-time views are cleared.
		if (order.getPlacetime() != null && !order.getPlacetime().equals("")) {
			// placetime holds seconds. Multiplying by 1000 gives milliseconds for the displayed
			// date and for the age measured against System.currentTimeMillis.
			long timestamp = Long.valueOf(order.getPlacetime()) * 1000;
			viewHolder.mTv_notification_date
					.setText(CommonUtil.getDateToString(timestamp));
			int minutes = CommonUtil.getDateToIntMinute(System
					.currentTimeMillis() - timestamp);
			// The age is treated as minutes: above a day it shows whole days, above an hour whole
			// hours, both by integer division. For example, 3000 gives 2 天, 90 gives 1 小时, and
			// exactly 60 stays 60 分钟. A negative age means placetime is ahead of the device clock,
			// and the unit view then asks the user to change the phone time.
			if (minutes > 24 * 60) {
				viewHolder.mTv_pass_time.setText(String.valueOf(minutes / 1440));
				viewHolder.mTv_time_unit.setText("天");
			} else if (minutes > 60) {
				viewHolder.mTv_pass_time.setText(String.valueOf(minutes / 60));
				viewHolder.mTv_time_unit.setText("小时");
			} else if (minutes < 0) {
				viewHolder.mTv_pass_time.setText("");
				viewHolder.mTv_time_unit.setText("请修改手机时间");
			} else {
				viewHolder.mTv_pass_time.setText(String.valueOf(minutes));
				viewHolder.mTv_time_unit.setText("分钟");
			}
		} else {
			viewHolder.mTv_notification_date.setText("");
			viewHolder.mTv_pass_time.setText("");
			viewHolder.mTv_time_unit.setText("");
		}

		viewHolder.mBtn_submit.setTag(position);
		viewHolder.mBtn_submit.setOnClickListener(onClickListener);
		viewHolder.mBtn_show_course.setTag(position);
		viewHolder.mBtn_show_course.setOnClickListener(onClickListener);
		// receivetime gets no empty check. It must be a numeric string of seconds, or Long.valueOf
		// throws NumberFormatException.
		viewHolder.mTv_response_date.setText(CommonUtil.getDateToString(Long
				.valueOf(order.getReceivetime()) * 1000));
		// Shows the number typed for this order, so a recycled row does not carry another's.
		viewHolder.mEt_goods_id.setTag(position);
		// The setTag above must come before this setText. setText fires afterTextChanged, which
		// writes the text into the bean named by the tag, so the reverse order would copy this
		// order's number into the previously bound row's bean.
		viewHolder.mEt_goods_id.setText(order.getMyGoodsNum());
		
		// "1" is cash on delivery and "2" is electronic payment. Any other value clears the text,
		// and paytype must be non-null.
		if(order.getPaytype().equals("1")){
			viewHolder.mTv_pay_type.setText("货到付款");
		}else if (order.getPaytype().equals("2")) {
			viewHolder.mTv_pay_type.setText("电子支付");
		} else {
			viewHolder.mTv_pay_type.setText("");
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView mTv_from_address;
		TextView mTv_from_name;
		TextView mTv_to_address;
		TextView mTv_to_name;
		TextView mTv_order_id;
		TextView mTv_notification_date;
		TextView mTv_pass_time;
		Button mBtn_submit;
		Button mBtn_show_course;
		TextView mTv_response_date;
		EditText mEt_goods_id;
		TextView mTv_time_unit;
		Button mBtn_call_merchant;
		Button mBtn_call_customer;
		TextView mTv_from_shopname;
		Button mBtn_order_detail;
		TextView mTv_pay_type;
	}

	/**
	 * Shared by all five buttons; each click relies on the Integer position tag set in getView.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Intent intent;
			Bundle bundle;
			switch (v.getId()) {
			case R.id.btn_call_merchant:
				// ACTION_DIAL only opens the dialer with the number filled in. When isSimExist
				// reports no card, a toast is shown instead.
				if (isSimExist()) {
					mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + list.get(position).getShopsphone())));
				}else{
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
				break;
			case R.id.btn_call_customer:
				if (isSimExist()) {
					mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + list.get(position).getUserphone())));
				}else{
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
				break;
			case R.id.btn_order_detail:
				intent = new Intent(mContext, OrderDetailActivity.class);
				bundle = new Bundle();
				// The whole OrderBean is passed as a Serializable extra under the key "order". The
				// cast below needs mContext to be an Activity.
				bundle.putSerializable("order", list.get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.btn_show_course:
				intent = new Intent(mContext, ShowCourseActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("order", list.get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.btn_submit:
				// If no listener was set through setSubmitListener, the click does nothing.
				if (submitListener != null) {
					submitListener.onSubmitOrder(position);
				}
			}
		}
	};

	public void setSubmitListener(OnSubmitOrder listener) {
		submitListener = listener;
	}
	/**
	 * Only SIM_STATE_ABSENT yields false; any other state, including unknown, is treated as a card
	 * being present.
	 */
	private boolean isSimExist(){
		TelephonyManager mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
        int simState = mTelephonyManager.getSimState();  
        boolean result = true; 
        switch (simState) {  
            case TelephonyManager.SIM_STATE_ABSENT:  
                result = false; // 没有SIM卡  
                break;    
        }  
        return result;
	}

}
