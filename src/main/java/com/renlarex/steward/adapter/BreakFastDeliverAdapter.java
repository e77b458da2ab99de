/*
 * Binds a list of DeliverBean orders to list rows, one breakfast delivery order per row, with a
 * nested line for each entry of the order's goods list. getView inflates or recycles a row, caches
 * its child views in a ViewHolder, and refills every field from the bean at that position. The
 * three buttons carry their row position as a tag and share one click listener. Confirm and refuse
 * are handed to the OnDeliverFoodListener set through setDeliverListener. The call button opens
 * the dialer with the order's user phone, but only when a SIM is present. The adapter keeps the
 * caller's list reference and never changes it.
 */
package com.renlarex.steward.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.bean.DeliverBean;
import com.renlarex.steward.utils.ToastUtil;

import java.util.List;

public class BreakFastDeliverAdapter extends BaseAdapter {
	private static final String TAG = BreakFastDeliverAdapter.class.getSimpleName();

	/**
	 * Rows come straight from this list, so its size is the row count and every position indexes
	 * into it.
	 */
	private List<DeliverBean> list;

	private Context mContext;

	public BreakFastDeliverAdapter(Context context, List<DeliverBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the DeliverBean; the click handler also resolves
		// beans from list by position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a fresh one is inflated and
		// its children are looked up once into a ViewHolder kept as the row tag. A recycled row
		// reuses that holder, so every field below must be set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_breakfast_deliver, null);
			viewHolder = new ViewHolder();

			viewHolder.mTv_date = (TextView) convertView.findViewById(R.id.tv_date);

			viewHolder.mLl_set_meal = (LinearLayout) convertView.findViewById(R.id.ll_set_meal);

			viewHolder.mTv_goods_number = (TextView) convertView.findViewById(R.id.tv_goods_number);

			viewHolder.mTv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);

			viewHolder.mTv_address = (TextView) convertView.findViewById(R.id.tv_address);

			viewHolder.mBtn_get_confirm = (Button) convertView.findViewById(R.id.btn_get_confirm);

			viewHolder.mBtn_get_refuse = (Button) convertView.findViewById(R.id.btn_get_refuse);

			viewHolder.mBtn_call_merchant = (Button) convertView.findViewById(R.id.btn_call_merchant);
			// 支付方式
			viewHolder.mTv_pay_type = (TextView) convertView.findViewById(R.id.tv_pay_type);
			// 付款总金额
			viewHolder.mTv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			// 周期
			viewHolder.mTv_order_day = (TextView) convertView.findViewById(R.id.tv_order_day);

			viewHolder.mTv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);

			viewHolder.mTv_left_message = (TextView) convertView.findViewById(R.id.tv_left_message);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Date line is expect_date followed by expect_time in brackets; date D with time T shows
		// as "D(T)".
		viewHolder.mTv_date.setText(list.get(position).getExpect_date() + "(" + list.get(position).getExpect_time()
				+ ")");

		viewHolder.mTv_goods_number.setText(list.get(position).getGoodsnum());

		viewHolder.mTv_user_name.setText(list.get(position).getUsername());
		
		// An order_day of 7 shows as "(7)天".
		viewHolder.mTv_order_day.setText("(" + list.get(position).getOrder_day() + ")天");

		viewHolder.mTv_goods_price.setText("￥" + list.get(position).getTotal_money());

		viewHolder.mTv_left_message.setText(list.get(position).getMessage());

		// Pay type codes "1" and "2" pick the label; getPaytype() is dereferenced, so it must be
		// non-null.
		if (list.get(position).getPaytype().equals("1")) {
			// 货到付款
			viewHolder.mTv_pay_type.setText("货到付款");
		} else if (list.get(position).getPaytype().equals("2")) {
			// 电子支付
			viewHolder.mTv_pay_type.setText("电子支付");
		}

		// State "5" marks the order as collected: confirm turns grey, relabelled and disabled. Any
		// other state restores the green enabled button. Both branches set background, text and
		// enabled state because the row may be recycled from one in the other state.
		if (list.get(position).getState().equals("5")) {
			viewHolder.mBtn_get_confirm.setBackgroundResource(R.drawable.btn_fillet_gray);
			viewHolder.mBtn_get_confirm.setText("已领取");
			viewHolder.mBtn_get_confirm.setEnabled(false);
		} else {
			viewHolder.mBtn_get_confirm.setBackgroundResource(R.drawable.selector_green_btn);
			viewHolder.mBtn_get_confirm.setText("确认领取");
			viewHolder.mBtn_get_confirm.setEnabled(true);
		}

		// 收货地址
		viewHolder.mTv_address.setText(list.get(position).getFinishplace());

		viewHolder.mTv_total_price.setText(list.get(position).getGoods_total_price());

		// Cleared first, otherwise a recycled row would keep the previous order's goods lines and
		// append the new ones after them.
		viewHolder.mLl_set_meal.removeAllViews();
		// A null or empty goods list leaves the container empty.
		if (list.get(position).getGoodslist() != null && list.get(position).getGoodslist().size() > 0) {
			for (int i = 0; i < list.get(position).getGoodslist().size(); i++) {
				// Each goods entry gets its own three-text line with shop name, item name and
				// quantity.
				View setMealView = LayoutInflater.from(mContext).inflate(R.layout.item_three_text, null);
				TextView tvShopName = (TextView) setMealView.findViewById(R.id.tv_shopname);
				TextView tvSetMealName = (TextView) setMealView.findViewById(R.id.tv_setmeal_name);
				TextView tvAmount = (TextView) setMealView.findViewById(R.id.tv_amount);
				tvShopName.setText(list.get(position).getGoodslist().get(i).getShopsname());
				tvSetMealName.setText(list.get(position).getGoodslist().get(i).getName());
				tvAmount.setText(list.get(position).getGoodslist().get(i).getNum());
				viewHolder.mLl_set_meal.addView(setMealView);
			}
		}

		// Tags are rewritten on every bind because a recycled button may last have belonged to
		// another position. The shared listener reads the tag back to find the bean.
		viewHolder.mBtn_get_refuse.setTag(position);
		viewHolder.mBtn_get_refuse.setOnClickListener(onClickListener);

		viewHolder.mBtn_get_confirm.setTag(position);
		viewHolder.mBtn_get_confirm.setOnClickListener(onClickListener);

		viewHolder.mBtn_call_merchant.setTag(position);
		viewHolder.mBtn_call_merchant.setOnClickListener(onClickListener);
		return convertView;
	}

	private boolean isSimExist() {
		// Only SIM_STATE_ABSENT counts as no SIM; every other state, including unknown or locked,
		// returns true.
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isSimExist = true;
		switch (mTelephonyManager.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			isSimExist = false;
			break;
		}
		return isSimExist;
	}

	/**
	 * One instance serves every button of every row: the view id picks the action and the Integer
	 * tag set in getView gives the position.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.btn_get_confirm:
				// With no listener registered, confirm and refuse clicks are ignored.
				if (onDeliver != null) {
					onDeliver.onDeliverConfirm(position);
				}
				break;
			case R.id.btn_get_refuse:
				if (onDeliver != null) {
					onDeliver.onDeliverReject(position);
				}

				break;
			case R.id.btn_call_merchant:
				if (isSimExist()) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call. Without a SIM a toast is shown instead.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getUserphone()));
					mContext.startActivity(intent);
				} else {
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the child views found once per inflated row, so later binds skip findViewById.
	 */
	static class ViewHolder {
		Button mBtn_get_confirm;

		Button mBtn_get_refuse;

		Button mBtn_call_merchant;

		TextView mTv_date;
		// 商品详情
		LinearLayout mLl_set_meal;

		TextView mTv_goods_number;

		TextView mTv_user_name;
		// 地址
		TextView mTv_address;

		TextView mTv_goods_price;
		// 总价格
		TextView mTv_total_price;
		// 支付方式
		TextView mTv_pay_type;
		// 备注
		TextView mTv_left_message;

		TextView mTv_order_day;

	}

	/**
	 * Receives confirm and refuse clicks; it stays null until setDeliverListener is called.
	 */
	private OnDeliverFoodListener onDeliver;

	/**
	 * Both callbacks get the row position, which indexes the same list this adapter displays.
	 */
	public interface OnDeliverFoodListener {
		public void onDeliverConfirm(int position);

		public void onDeliverReject(int position);
	}

	/**
	 * 设置确认领取 / 拒绝按钮的点击监听
	 * 
	 * @param listener
	 */
	public void setDeliverListener(OnDeliverFoodListener listener) {
		this.onDeliver = listener;
	}

}
