/*
 * Lists PickUpBean pickup tasks, one per row, showing date, shop name, user name, pickup address,
 * totals and pickup progress. getView recycles rows through a ViewHolder and sets the accept and
 * pass-on buttons and the pass-on marker from the bean's is_receive, is_second and second_status
 * codes. All four buttons carry their row position as a tag and share one listener. Accept and
 * pass-on go to the OnGetOrderListener set via setOrderListener. Detail opens
 * BreakfastDetailActivity with the bean, and call opens the dialer with the bean's phone when a
 * SIM is present.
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

import com.renlarex.steward.BreakfastDetailActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.bean.PickUpBean;
import com.renlarex.steward.utils.ToastUtil;

import java.util.List;

public class BreakFastPickAdapter extends BaseAdapter {

	private static final String TAG = BreakFastPickAdapter.class.getSimpleName();

	private List<PickUpBean> list;

	private Context mContext;

	public BreakFastPickAdapter(Context context, List<PickUpBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean; beans are read from list by position wherever they
		// are needed.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflate and cache the child views in a ViewHolder only when no row is recycled. A
		// recycled row brings its holder back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_breakfast_pick_up, null);
			viewHolder = new ViewHolder();
			viewHolder.mTv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.mBtn_accept = (Button) convertView.findViewById(R.id.btn_accept);
			viewHolder.mBtn_pass_on = (Button) convertView.findViewById(R.id.btn_pass_on);
			viewHolder.mTv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.mTv_progress_name = (TextView) convertView.findViewById(R.id.tv_progress_name);
			viewHolder.mBtn_call_merchant = (Button) convertView.findViewById(R.id.btn_call_merchant);
			viewHolder.mTv_pick_address = (TextView) convertView.findViewById(R.id.tv_pick_address);
			viewHolder.mTv_goods_profile = (TextView) convertView.findViewById(R.id.tv_goods_profile);
			viewHolder.mTv_pick_progress = (TextView) convertView.findViewById(R.id.tv_pick_progress);
			viewHolder.mBtn_order_detail = (Button) convertView.findViewById(R.id.btn_order_detail);
			viewHolder.mTv_pass_on = (TextView) convertView.findViewById(R.id.tv_pass_on);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mTv_date.setText(list.get(position).getExpect_date() + "(" + list.get(position).getExpect_time()
				+ ")");

		viewHolder.mTv_shop_name.setText(list.get(position).getShopsname());

		// 取货名字
		viewHolder.mTv_progress_name.setText(list.get(position).getUsername());

		// 取货地址
		viewHolder.mTv_pick_address.setText(list.get(position).getAddress());

		// A total_num of 10 and total_money of 25 show as "总数量10份，总价25元". Progress with 3 taken
		// and 7 left reads "已取3份，剩余7份".
		viewHolder.mTv_goods_profile.setText("总数量" + list.get(position).getTotal_num() + "份，总价"
				+ list.get(position).getTotal_money() + "元");

		viewHolder.mTv_pick_progress.setText("已取" + list.get(position).getTotal_getgoods_num() + "份，剩余"
				+ list.get(position).getTotal_leftover_num() + "份");

		// Only is_receive codes "2" and "1" change the accept button: "2" locks it grey and
		// disabled, "1" makes it a green enabled button. Both branches set text, background and
		// enabled state so a recycled row is fully reset.
		if (list.get(position).getIs_receive().equals("2")) {
			// 已领取 锁定
			viewHolder.mBtn_accept.setEnabled(false);
			viewHolder.mBtn_accept.setText("已领取");
			viewHolder.mBtn_accept.setBackgroundResource(R.drawable.btn_fillet_gray);

		} else if (list.get(position).getIs_receive().equals("1")) {
			// 处于 无锁定状态
			viewHolder.mBtn_accept.setEnabled(true);
			viewHolder.mBtn_accept.setText("领任务");
			viewHolder.mBtn_accept.setBackgroundResource(R.drawable.selector_green_btn);
		}

		// is_second "1" shows the pass-on marker. INVISIBLE rather than GONE keeps its space, so
		// the row layout does not shift.
		if (list.get(position).getIs_second().equals("1")) {
			viewHolder.mTv_pass_on.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mTv_pass_on.setVisibility(View.INVISIBLE);
		}

		// 是否正在转手
		if (list.get(position).getSecond_status().equals("1")) {
			viewHolder.mBtn_pass_on.setText("转手中");
		} else {
			viewHolder.mBtn_pass_on.setText("转手");
		}

		// Tags are rewritten on every bind because recycled buttons may carry a stale position.
		viewHolder.mBtn_call_merchant.setTag(position);
		viewHolder.mBtn_call_merchant.setOnClickListener(onClickListener);

		viewHolder.mBtn_order_detail.setTag(position);
		viewHolder.mBtn_order_detail.setOnClickListener(onClickListener);

		viewHolder.mBtn_accept.setTag(position);
		viewHolder.mBtn_accept.setOnClickListener(onClickListener);

		viewHolder.mBtn_pass_on.setTag(position);
		viewHolder.mBtn_pass_on.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * One listener serves every button of every row, keyed by view id, with the position read back
	 * from the Integer tag.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.btn_call_merchant:
				// Dialing is offered only when the SIM state is not absent; otherwise a toast is
				// shown.
				if (isSimExist()) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getPhone()));
					mContext.startActivity(intent);
				} else {
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
				break;
			case R.id.btn_order_detail:
				// 进入 订单详情界面
				Intent intent = new Intent(mContext, BreakfastDetailActivity.class);
				Bundle bundle = new Bundle();
				// The bean is passed as a Serializable under the key "order", so PickUpBean must
				// implement Serializable.
				bundle.putSerializable("order", list.get(position));
				intent.putExtras(bundle);
				// mContext is then cast to Activity for the slide transition, so this adapter
				// needs an Activity context.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.btn_accept:
				// 接受任务;
				if (getOrder != null) {
					// With no listener registered, accept and pass-on clicks do nothing.
					getOrder.onGetOrder(position);
				}
				break;
			case R.id.btn_pass_on:
				if (getOrder != null) {
					getOrder.onPassOn(position);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives accept and pass-on clicks; it stays null until setOrderListener is called.
	 */
	private OnGetOrderListener getOrder;

	/**
	 * Both callbacks get the row position, which indexes this adapter's list.
	 */
	public interface OnGetOrderListener {
		public void onGetOrder(int position);

		public void onPassOn(int position);

	}

	public void setOrderListener(OnGetOrderListener listener) {
		this.getOrder = listener;
	}

	static class ViewHolder {

		TextView mTv_date;

		Button mBtn_accept;
		
		Button mBtn_pass_on;// 转手

		TextView mTv_shop_name;

		TextView mTv_progress_name;

		Button mBtn_call_merchant;

		TextView mTv_pick_address;

		TextView mTv_goods_profile;

		TextView mTv_pick_progress;

		Button mBtn_order_detail;

		TextView mTv_pass_on;// 转手中

	}

	/**
	 * 判断是否存在sim卡
	 */
	private boolean isSimExist() {
		// Only SIM_STATE_ABSENT yields false; unknown, locked and other states all count as a SIM
		// being present.
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isSimExist = true;
		switch (mTelephonyManager.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			isSimExist = false;
			break;
		}
		return isSimExist;
	}

}
