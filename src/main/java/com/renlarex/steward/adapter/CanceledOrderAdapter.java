/*
 * Binds a list of canceled orders to list rows, one OrderBean per row, and turns button taps into
 * a dialer launch or a move to the order detail screen. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag. It fills every text field from the order at that position and
 * stamps each button with the position. One shared click listener reads that position back from
 * the tapped button and looks the order up again in the same list, so a tap acts on whatever order
 * sits at that index when it happens. The phone buttons first check for a SIM card through
 * isSimExist.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.steward.OrderDetailActivity;
import com.renlarex.steward.R;
import com.renlarex.steward.bean.OrderBean;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.ToastUtil;

import java.util.List;

public class CanceledOrderAdapter extends BaseAdapter {
    private static final String TAG = "CanceledOrderAdapter";
    /**
     * Used for inflating rows, getting the telephony service and starting activities. The detail
     * button casts it to Activity, so it must be an Activity whenever that button can be tapped.
     */
    private Context mContext;
    /**
     * The shared list indexed directly by getCount, getView and the click listener.
     */
    private List<OrderBean> list;

    public CanceledOrderAdapter(Context mContext, List<OrderBean> list) {
        this.mContext = mContext;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, the same value getItemId gives.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle, so a fresh row is inflated and its
        // child views are cached in a ViewHolder. Otherwise the holder stored in the recycled
        // row's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_statu_canceled, null);
            viewHolder = new ViewHolder();
            //起点信息
            viewHolder.mTv_from_address = (TextView) convertView.findViewById(R.id.tv_from_address);
            viewHolder.mTv_from_name = (TextView) convertView.findViewById(R.id.tv_from_name);
            viewHolder.mTv_to_address = (TextView) convertView.findViewById(R.id.tv_to_address);
            viewHolder.mTv_to_name = (TextView) convertView.findViewById(R.id.tv_to_name);
            //订单号
            viewHolder.mTv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
            //通知时间
            viewHolder.mTv_notification_date = (TextView) convertView.findViewById(R.id.tv_notification_date);
            //响应
            viewHolder.mTv_response_date = (TextView) convertView.findViewById(R.id.tv_response_date);
            //接货
            viewHolder.mTv_get_date = (TextView) convertView.findViewById(R.id.tv_get_date);
            //取消时间
            viewHolder.mTv_canceled_date = (TextView) convertView.findViewById(R.id.tv_canceled_date);

            viewHolder.mLl_received = (LinearLayout) convertView.findViewById(R.id.ll_received);
            viewHolder.mLl_get = (LinearLayout) convertView.findViewById(R.id.ll_get);

            viewHolder.mBtn_call_merchant = (Button) convertView.findViewById(R.id.btn_call_merchant);
            viewHolder.mBtn_call_customer = (Button) convertView.findViewById(R.id.btn_call_customer);
            //店铺名称
            viewHolder.mTv_from_shopname = (TextView) convertView.findViewById(R.id.tv_from_shopname);
            viewHolder.mBtn_order_detail = (Button) convertView.findViewById(R.id.btn_order_detail);

            // Storing the holder on the row lets later binds of this recycled view skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every shown field is set on each bind, because a recycled row still carries the previous
        // order's text.
        OrderBean order = list.get(position);

        viewHolder.mTv_from_shopname.setText(order.getShopsname());
        viewHolder.mTv_from_address.setText(order.getStartplace());
        viewHolder.mTv_from_name.setText(order.getShop_username());

        viewHolder.mTv_to_address.setText(order.getFinishplace());
        viewHolder.mTv_to_name.setText(order.getUsername());

        viewHolder.mTv_order_id.setText(order.getDisnum());
        // The position tag is rewritten on every bind so that a recycled button reports the row it
        // now shows. The single shared listener reads it back.
        viewHolder.mBtn_call_merchant.setTag(Integer.valueOf(position));
        viewHolder.mBtn_call_merchant.setOnClickListener(onClickListener);
        viewHolder.mBtn_call_customer.setTag(Integer.valueOf(position));
        viewHolder.mBtn_call_customer.setOnClickListener(onClickListener);
        viewHolder.mBtn_order_detail.setTag(Integer.valueOf(position));
        viewHolder.mBtn_order_detail.setOnClickListener(onClickListener);

        // The place time and cancel time are parsed without a check, so a null or non-numeric
        // string makes Long.valueOf throw. The value is scaled by 1000 before formatting, so
        // "1500000000" becomes 1500000000000.
        viewHolder.mTv_notification_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getPlacetime()) * 1000));


        // The string "0" marks a step that never happened and leaves the field blank; any other
        // value is formatted. Setting "" also clears text left over from a recycled row.
        if (!order.getReceivetime().equals("0")) {
            viewHolder.mTv_response_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getReceivetime()) * 1000));
        } else {
            viewHolder.mTv_response_date.setText("");

        }

        // Same "0" rule for the goods pickup time.
        if (!order.getGetgoodstime().equals("0")) {
            viewHolder.mTv_get_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getGetgoodstime()) * 1000));

        } else {
            viewHolder.mTv_get_date.setText("");

        }
        viewHolder.mTv_canceled_date.setText(CommonUtil.getDateToString(Long.valueOf(order.getCancletime()) * 1000));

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
        TextView mTv_canceled_date;
        TextView mTv_from_shopname;
        Button mBtn_order_detail;
        TextView mTv_notification_date;
        TextView mTv_response_date;
        TextView mTv_get_date;
        LinearLayout mLl_received;
        LinearLayout mLl_get;

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in getView for the three buttons wired to this listener.
            int position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.btn_call_merchant:
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. With no SIM card, a one-second toast is shown instead.
                    if (isSimExist()) {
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
                    // The whole OrderBean is passed as a Serializable extra under the key "order".
                    bundle.putSerializable("order", list.get(position));
                    intent.putExtras(bundle);
                    // The transition override runs right after startActivity and casts mContext,
                    // which therefore has to be an Activity.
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
        // Only SIM_STATE_ABSENT gives false; every other state, including unknown, locked or not
        // ready, counts as present.
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
        }
        return result;
    }

}
