/*
 * Renders new orders as rows with shop, pickup and drop-off details, the order number, the order
 * time, the time passed since then and the payment kind, plus six buttons. Each button carries its
 * row position as its tag and shares one click listener, which reads the tag back to find the
 * order. Two buttons pass the position to optional callbacks, two open activities with the order
 * as a serializable extra, and two open the dialer after a SIM check. The context must be an
 * Activity, because the activity-opening branches cast it to apply the slide animation.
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

/**
 * 新订单listview adapter
 * 
 */
public class NewOrderAdapter extends BaseAdapter {
	private static final String TAG = "NewOrderAdapter";
	
	private Context mContext;
	/**
	 * Held by reference; the positions passed to the callbacks index into this list, so its order
	 * must stay as it was when the rows were drawn.
	 */
	private List<OrderBean> list;
	
	//获取订单接口
	private OnGetOrder getOrder;
	//转单接口
	private OnPassOnListner passOn;

	public NewOrderAdapter(Context context, List<OrderBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_statu_one, null);
			viewHolder = new ViewHolder();
			viewHolder.mTv_from_address = (TextView)convertView.findViewById(R.id.tv_from_address);
			viewHolder.mTv_from_name = (TextView)convertView.findViewById(R.id.tv_from_name);
			viewHolder.mTv_to_address = (TextView)convertView.findViewById(R.id.tv_to_address);
			viewHolder.mTv_to_name = (TextView)convertView.findViewById(R.id.tv_to_name);
			viewHolder.mTv_order_id = (TextView)convertView.findViewById(R.id.tv_order_id);
			viewHolder.mTv_notification_date = (TextView)convertView.findViewById(R.id.tv_notification_date);
			viewHolder.mTv_pass_time = (TextView)convertView.findViewById(R.id.tv_pass_time);
			viewHolder.mBtn_get_order = (Button)convertView.findViewById(R.id.btn_get_order);
			viewHolder.mBtn_show_course = (Button)convertView.findViewById(R.id.btn_show_course);
			viewHolder.mBtn_call_merchant = (Button)convertView.findViewById(R.id.btn_call_merchant);
			viewHolder.mBtn_call_customer = (Button)convertView.findViewById(R.id.btn_call_customer);
			viewHolder.mBtn_order_detail = (Button)convertView.findViewById(R.id.btn_order_detail);
			viewHolder.mTv_time_unit = (TextView)convertView.findViewById(R.id.tv_time_unit);
			viewHolder.mTv_from_shopname = (TextView)convertView.findViewById(R.id.tv_from_shopname);
			viewHolder.mTv_pay_type = (TextView)convertView.findViewById(R.id.tv_pay_type);
			viewHolder.mBtn_pass_on = (Button)convertView.findViewById(R.id.btn_pass_on);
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
		// The position is tagged again each time a row is bound, so a recycled button always
		// points at the order it now shows.
		viewHolder.mBtn_get_order.setTag(position);
		viewHolder.mBtn_get_order.setOnClickListener(onClickListener);
		viewHolder.mBtn_show_course.setTag(position);
		viewHolder.mBtn_show_course.setOnClickListener(onClickListener);
		viewHolder.mBtn_call_merchant.setTag(position);
		viewHolder.mBtn_call_merchant.setOnClickListener(onClickListener);
		viewHolder.mBtn_call_customer.setTag(position);
		viewHolder.mBtn_call_customer.setOnClickListener(onClickListener);
		viewHolder.mBtn_order_detail.setTag(position);
		viewHolder.mBtn_order_detail.setOnClickListener(onClickListener);
		viewHolder.mBtn_pass_on.setTag(position);
		viewHolder.mBtn_pass_on.setOnClickListener(onClickListener);
		
		//计算时间
		if(order.getPlacetime() != null && !order.getPlacetime().equals("")){
			// Placetime is taken as seconds since the epoch; a non-numeric value makes
			// Long.valueOf throw NumberFormatException.
			long time = Long.valueOf(order.getPlacetime())*1000L;
			viewHolder.mTv_notification_date.setText(CommonUtil.getDateToString(time));//下单时间
			// Milliseconds from the order time to now, turned into whole minutes by CommonUtil.
			int passTime = CommonUtil.getDateToIntMinute(System.currentTimeMillis() - time);
			// 1500 minutes is above 1440 and shows 1 天, truncated; 90 minutes shows 1 小时. Exactly
			// 1440 falls through to 24 小时, and exactly 60 to 60 分.
			if(passTime > 24*60){
				viewHolder.mTv_pass_time.setText(String.valueOf(passTime / (24*60)));
				viewHolder.mTv_time_unit.setText("天");
			}else if(passTime > 60){
				viewHolder.mTv_pass_time.setText(String.valueOf(passTime / 60));
				viewHolder.mTv_time_unit.setText("小时");
			}else if(passTime < 0){
				viewHolder.mTv_pass_time.setText("");
				viewHolder.mTv_time_unit.setText("请修改手机时间");
			}else{
				viewHolder.mTv_pass_time.setText(String.valueOf(passTime));
				viewHolder.mTv_time_unit.setText("分");
			}
		}else{
			// Cleared explicitly so that a recycled row does not keep another order's times.
			viewHolder.mTv_notification_date.setText("");
			viewHolder.mTv_pass_time.setText("");
			viewHolder.mTv_time_unit.setText("");
		}
		
		// Only "1" and "2" set the text; any other value clears it, and a null paytype throws.
		if(order.getPaytype().equals("1")){
			viewHolder.mTv_pay_type.setText("货到付款");
		}else if(order.getPaytype().equals("2")){
			viewHolder.mTv_pay_type.setText("电子支付");
		}else{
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
		Button mBtn_get_order;
		Button mBtn_show_course;
		Button mBtn_call_merchant;
		Button mBtn_call_customer;
		Button mBtn_order_detail;
		TextView mTv_time_unit;
		TextView mTv_from_shopname;
		TextView mTv_pay_type;
		Button mBtn_pass_on;
	}
	
	/**
	 * Until this is set, taps on the take-order button do nothing.
	 */
	public void setOrderListener(OnGetOrder listener){
		getOrder = listener;
	}
	
	/**
	 * Until this is set, taps on the pass-on button do nothing.
	 */
	public void setOnPassOnListner(OnPassOnListner listener){
		passOn = listener;
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The row position stored in getView.
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.btn_get_order:
				if(getOrder != null){
					getOrder.onGetOrder(position);
				}
				
				break;
			case R.id.btn_show_course:
				Intent orderIntent = new Intent(mContext,ShowCourseActivity.class);
				Bundle bundle = new Bundle();
				// The whole OrderBean goes under the key "order", so the target activity must read
				// that key and the bean must be Serializable.
				bundle.putSerializable("order", list.get(position));
				orderIntent.putExtras(bundle);
				mContext.startActivity(orderIntent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				
				break;
			case R.id.btn_call_merchant:
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call, so no call permission is needed.
				if(isSimExist()){
					mContext.startActivity(new Intent(
							Intent.ACTION_DIAL,Uri.parse("tel:"+list.get(position).getShopsphone())));
				}else{
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
				
				break;
			case R.id.btn_call_customer:
				if(isSimExist()){
					mContext.startActivity(new Intent(
							Intent.ACTION_DIAL,Uri.parse("tel:"+list.get(position).getUserphone())));
				}else{
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
				
				break;
			case R.id.btn_order_detail:
				Intent detailIntent = new Intent(mContext,OrderDetailActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("order", list.get(position));
				detailIntent.putExtras(data);
				mContext.startActivity(detailIntent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				
				break;
			case R.id.btn_pass_on:
				if(passOn != null){
					passOn.onPassOn(position);
				}
				
				break;
			}
		}
	};
	
	/**
	 * Only SIM_STATE_ABSENT counts as missing; unknown, locked or not-ready states still return
	 * true and open the dialer.
	 */
	private boolean isSimExist() {
		TelephonyManager mTelephonyManager =
				(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		boolean result = true;
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			result = false; 
			break;
		}
		return result;
	}
	
	/**
	 * Implemented by the host screen to take the order at the given list position.
	 */
	public interface OnGetOrder{
		public void onGetOrder(int position);
	}
	
	/**
	 * Implemented by the host screen to pass the order at the given list position on.
	 */
	public interface OnPassOnListner{
		public void onPassOn(int position);
	}
	
}
