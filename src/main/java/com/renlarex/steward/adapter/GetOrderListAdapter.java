/*
 * Adapts a list of strings to rows inflated from the item_order_statu_one layout, with the row
 * count following the list size. getView either inflates a row and caches its child views in a
 * ViewHolder stored as the row's tag, or reuses a recycled row. The showLineClick listener opens
 * ShowCourseActivity with a slide-in transition.
 */
package com.renlarex.steward.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.ShowCourseActivity;

import java.util.List;

public class GetOrderListAdapter extends BaseAdapter {
    private static final String TAG = "GetOrderListAdapter";
    private Context mContext;
    /**
     * Only its size is read, through getCount.
     */
    private List<String> list;

    public GetOrderListAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, matching getItemId.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With no recycled row, a new one is inflated and its child views are looked up once. A
        // recycled row is returned as it is, with its holder already in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_statu_one, null);
            GetOrderListAdapter.ViewHolder viewHolder = new GetOrderListAdapter.ViewHolder();
            //起点信息
            viewHolder.tv_from_address = (TextView) convertView.findViewById(R.id.tv_from_address);
            viewHolder.tv_from_name = (TextView) convertView.findViewById(R.id.tv_from_name);
            //终点
            viewHolder.tv_to_address = (TextView) convertView.findViewById(R.id.tv_to_address);
            viewHolder.tv_to_name = (TextView) convertView.findViewById(R.id.tv_to_name);
            //订单号
            viewHolder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
            //通知时间
            viewHolder.tv_notification_date = (TextView) convertView.findViewById(R.id.tv_notification_date);
            //通过时间
            viewHolder.tv_pass_time = (TextView) convertView.findViewById(R.id.tv_pass_time);
            viewHolder.btn_get_order = (Button) convertView.findViewById(R.id.btn_get_order);
            viewHolder.btn_show_course = (Button) convertView.findViewById(R.id.btn_show_course);
            viewHolder.btn_call_merchant = (Button) convertView.findViewById(R.id.btn_call_merchant);
            viewHolder.btn_call_customer = (Button) convertView.findViewById(R.id.btn_call_customer);

            // Keeping the holder in the row's tag lets a recycled row skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            GetOrderListAdapter.ViewHolder viewHolder = (GetOrderListAdapter.ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_from_address;
        TextView tv_from_name;
        TextView tv_to_address;
        TextView tv_to_name;
        TextView tv_order_id;
        TextView tv_notification_date;
        TextView tv_pass_time;
        Button btn_get_order;
        Button btn_show_course;
        Button btn_call_merchant;
        Button btn_call_customer;
    }

    /**
     * Starts ShowCourseActivity with no extras and slides it in from the right. The cast means
     * mContext must be an Activity when this runs.
     */
    View.OnClickListener showLineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ShowCourseActivity.class);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };
}
