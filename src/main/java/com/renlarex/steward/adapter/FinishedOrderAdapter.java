/*
 * Binds finished orders to list rows, using the same scheme as the canceled order list: recycled
 * rows with a ViewHolder, position tags on buttons, and one shared click listener. Besides names,
 * addresses and the order number, each row shows the place, response, pickup and finish times. It
 * also shows the gap between overtime and placetime, treated as minutes and shown in days, hours
 * or minutes, and a payment label chosen from the pay type. Taps open the dialer for the merchant
 * or customer phone after a SIM check, or open the order detail screen with the tapped order.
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
import com.renlarex.steward.bean.OrderBean;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.ToastUtil;

import java.util.List;

public class FinishedOrderAdapter extends BaseAdapter {
    private static final String TAG = "FinishedOrderAdapter";
    /**
     * Used for inflating rows, the telephony service and starting activities. It must be an
     * Activity for the detail button's transition cast.
     */
    private Context mContext;
    private List<OrderBean> list;

    public FinishedOrderAdapter(Context mContext, List<OrderBean> list) {
        this.mContext = mContext;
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
        ViewHolder viewHolder = null;
        // A null convertView means a fresh row is inflated and its child views are cached in a new
        // ViewHolder. A recycled row instead hands back the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_statu_four, null);
            viewHolder = new ViewHolder();
            //起点信息
            viewHolder.mTv_from_address = (TextView) convertView.findViewById(R.id.tv_from_address);
            viewHolder.mTv_from_name = (TextView) convertView.findViewById(R.id.tv_from_name);
            viewHolder.mTv_to_address = (TextView) convertView.findViewById(R.id.tv_to_address);
            viewHolder.mTv_to_name = (TextView) convertView.findViewById(R.id.tv_to_name);
            //订单号
            viewHolder.mTv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
            viewHolder.mTv_notification_date = (TextView) convertView.findViewById(R.id.tv_notification_date);
            //通过时间
            viewHolder.mTv_pass_time = (TextView) convertView.findViewById(R.id.tv_pass_time);
            viewHolder.mTv_response_date = (TextView) convertView.findViewById(R.id.tv_response_date);
            viewHolder.mTv_get_date = (TextView) convertView.findViewById(R.id.tv_get_date);
            viewHolder.mTv_finish_date = (TextView) convertView.findViewById(R.id.tv_finish_date);
            viewHolder.mTv_time_unit = (TextView) convertView.findViewById(R.id.tv_time_unit);
            viewHolder.mBtn_call_merchant = (Button) convertView.findViewById(R.id.btn_call_merchant);
            viewHolder.mBtn_call_customer = (Button) convertView.findViewById(R.id.btn_call_customer);
            //店铺名称
            viewHolder.mTv_from_shopname = (TextView) convertView.findViewById(R.id.tv_from_shopname);
            viewHolder.mBtn_order_detail = (Button) convertView.findViewById(R.id.btn_order_detail);
            viewHolder.mTv_pay_type = (TextView) convertView.findViewById(R.id.tv_pay_type);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, because a recycled row still holds the previous
        // order's values.
        OrderBean order = list.get(position);

        viewHolder.mTv_from_shopname.setText(order.getShopsname());
        viewHolder.mTv_from_address.setText(order.getStartplace());
        viewHolder.mTv_from_name.setText(order.getShop_username());

        viewHolder.mTv_to_address.setText(order.getFinishplace());
        viewHolder.mTv_to_name.setText(order.getUsername());

        viewHolder.mTv_order_id.setText(order.getDisnum());
        // Rewriting the position tag each bind keeps a recycled button pointing at the order it
        // now shows.
        viewHolder.mBtn_call_merchant.setTag(Integer.valueOf(position));
        viewHolder.mBtn_call_merchant.setOnClickListener(onClickListener);
        viewHolder.mBtn_call_customer.setTag(Integer.valueOf(position));
        viewHolder.mBtn_call_customer.setOnClickListener(onClickListener);

        viewHolder.mBtn_order_detail.setTag(Integer.valueOf(position));
        viewHolder.mBtn_order_detail.setOnClickListener(onClickListener);

        // Elapsed time needs placetime. When it is null or empty, the notification date, elapsed
        // time and unit are cleared on this bind.
        if (order.getPlacetime() != null && !order.getPlacetime().equals("")) {
            // Both times are scaled by 1000. The overtime is parsed here too, so it must be
            // numeric whenever placetime is present, or Long.valueOf throws.
            long placeTime = Long.valueOf(order.getPlacetime()) * 1000;
            long overTime = Long.valueOf(order.getOvertime()) * 1000;
            viewHolder.mTv_notification_date.setText(CommonUtil.getDateToString(placeTime));
            // CommonUtil turns the gap between the finish and place values into a count that the
            // branches below treat as minutes.
            int passMinute = CommonUtil.getDateToIntMinute(overTime - placeTime);
            // A count strictly over 1440 shows whole days by integer division, so 3000 gives 2 天
            // (days). A count from 61 to 1440 shows whole hours, so 150 gives 2 小时 and 1440 gives
            // 24. A count of 60 or less is shown as is, so 60 stays 60 分钟.
            if (passMinute > 60 * 24) {
                viewHolder.mTv_pass_time.setText(String.valueOf(passMinute / (24 * 60)));
                viewHolder.mTv_time_unit.setText("天");
            } else if (passMinute > 60) {
                viewHolder.mTv_pass_time.setText(String.valueOf(passMinute / 60));
                viewHolder.mTv_time_unit.setText("小时");
            } else {
                viewHolder.mTv_pass_time.setText(String.valueOf(passMinute));
                viewHolder.mTv_time_unit.setText("分钟");
            }
        } else {
            viewHolder.mTv_notification_date.setText("");
            viewHolder.mTv_pass_time.setText("");
            viewHolder.mTv_time_unit.setText("");
        }


        // These three times have no "0" check. Each is parsed, scaled by 1000 and formatted, and a
        // null or non-numeric string makes Long.valueOf throw.
        viewHolder.mTv_response_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getReceivetime()) * 1000));
        viewHolder.mTv_get_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getGetgoodstime()) * 1000));
        viewHolder.mTv_finish_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getOvertime()) * 1000));
        // Pay type "1" shows cash on delivery with total_money in the label, for example
        // 货到付款（￥25）. Pay type "2" shows 电子支付 (electronic payment), and any other value clears the
        // label. A null pay type makes equals throw.
        if (order.getPaytype().equals("1")) {
            viewHolder.mTv_pay_type.setText("货到付款（￥" + order.getTotal_money() + "）");
        } else if (order.getPaytype().equals("2")) {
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
        Button mBtn_call_merchant;
        Button mBtn_call_customer;
        TextView mTv_order_id;
        TextView mTv_notification_date;
        TextView mTv_pass_time;
        TextView mTv_from_shopname;
        Button mBtn_order_detail;
        TextView mTv_response_date;
        TextView mTv_get_date;
        TextView mTv_finish_date;
        TextView mTv_time_unit;
        TextView mTv_pay_type;


    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the Integer tag set in getView on the three buttons wired to
            // this listener.
            int position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.btn_call_merchant:
                    if (isSimExist()) {
                        // ACTION_DIAL only opens the dialer with the number filled in. When the
                        // SIM is absent, a one-second toast is shown instead.
                        mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getShopsphone())));
                    } else {
                        ToastUtil.showToast(mContext, "SIM卡不存在", 1 * 1000);
                    }
                    break;
                case R.id.btn_call_customer:
                    if (isSimExist()) {
                        mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getUserphone())));
                    } else {
                        ToastUtil.showToast(mContext, "SIM卡不存在", 1 * 1000);
                    }
                    break;
                case R.id.btn_order_detail:
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The tapped OrderBean goes to the detail screen as a Serializable extra under
                    // the key "order".
                    bundle.putSerializable("order", list.get(position));
                    intent.putExtras(bundle);
                    // The slide transition is applied right after startActivity and requires
                    // mContext to be an Activity.
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
            }

        }
    };

    /**
     * 判断SIM是否存在
     *
     * @return true 存在， false 不存在
     */
    private boolean isSimExist() {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();
        // Only SIM_STATE_ABSENT returns false; unknown, locked and other states all count as a SIM
        // being present.
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
        }
        return result;
    }

}
