/*
 * Binds MessageListBean entries to list rows that show a title, an introduction, a short time
 * label and an unread dot. getView reuses rows through a ViewHolder kept as the view tag. It turns
 * each entry's timestamp into a "yyyy-MM-dd HH:mm" string with Times and gets the current time in
 * the same form from CurrentTimes. timeString then reduces the pair to a label. The list is held
 * by reference, and setData only swaps that reference without refreshing the view.
 */
package com.renlarex.steward.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.bean.MessageListBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class InfoListAdapter extends BaseAdapter {
	private static final String TAG = "InfoListAdapter";
	
	private Context mContext;
	/**
	 * Shared with the caller by reference; getCount and getView read it directly, so a null list
	 * makes getCount throw.
	 */
	private List<MessageListBean> list;

	public InfoListAdapter(Context context, List<MessageListBean> list) {
		this.mContext = context;
		this.list = list;
	}

	/***
	 * 获取数据
	 * */
	public List<MessageListBean> getData() {
		return list;
	}

	/***
	 * 设置数据
	 * */
	public void setData(List<MessageListBean> mlistData) {
		this.list = mlistData;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the entry; code that needs the bean reads it from getData() at
		// that index.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_authority_info, null);
			viewHolder = new ViewHolder();
			viewHolder.title_text = (TextView)convertView.findViewById(R.id.tv_message_title);
			viewHolder.line_show_no = (TextView)convertView.findViewById(R.id.line_show_no);
			viewHolder.line_show = (TextView)convertView.findViewById(R.id.line_show);
			viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			viewHolder.context_text = (TextView)convertView.findViewById(R.id.tv_message_content);
			viewHolder.time_text = (TextView)convertView.findViewById(R.id.tv_message_time);
			viewHolder.message_push_point = (ImageView)convertView.findViewById(R.id.message_push_point);
			viewHolder.ll = (LinearLayout)convertView.findViewById(R.id.ll);
			// The holder rides on the row as its tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.title_text.setText(list.get(position).getTitle());
		viewHolder.context_text.setText(list.get(position).getIntroduction());
		// Addtime is read as whole seconds. A non-numeric value makes parseLong throw, and 0
		// yields an empty string, which timeString returns as it is.
		viewHolder.time_text.setText(timeString(
				Times(Long.parseLong(list.get(position).getAddtime())),CurrentTimes()));
		viewHolder.iv_icon.setImageResource(R.drawable.system_message);
		
		// Only an is_read of "2" hides the dot; any other value, including an empty string, shows
		// it, and a null value throws.
		if(list.get(position).getIs_read().equals("2")){
			viewHolder.message_push_point.setVisibility(View.GONE);
		}else{
			viewHolder.message_push_point.setVisibility(View.VISIBLE);
		}
										
		return convertView;
	}

	//获取显示时间：今天显示HH:mm，昨天显示“昨天”，往年显示yyyy-MM-dd，其余显示MM-dd
	public String timeString(String interTime, String currentTime) {
		// Both arguments must be "yyyy-MM-dd HH:mm". Dates are compared as text, so the padding
		// must match. On the same day the HH:mm part is returned unchanged; no time stays empty.
		if (interTime.equals("")) {
			return interTime;
		}
		// The first space separates date from time; a non-empty string without a space makes
		// split[1] throw.
		String[] split = interTime.split(" ");
		String[] split2 = split[0].split("-");
		String strWeb = split[0];
		String splitDay = split[1];
		String interYear = split2[0];
		String interMonth = split2[1];
		String interDay = split2[2];
		String[] currentSplit = currentTime.split(" ");
		String[] currentSplit2 = currentSplit[0].split("-");
		String strLocday = currentSplit[0];
		String currentYear = currentSplit2[0];
		String currentMonth = currentSplit2[1];
		String currentDay = currentSplit2[2];
		int YesDay = Integer.parseInt(currentDay);
		// Yesterday is the day before today: day 15 gives "14", and on the 1st the lenient
		// calendar rolls back to the last day of the previous month.
		Calendar yesterday = Calendar.getInstance();
		yesterday.set(Integer.parseInt(currentYear), Integer.parseInt(currentMonth) - 1, YesDay - 1);
		// Formatted with the same date pattern as the inputs, so it can be compared as text with
		// strWeb.
		String YesterDay = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
		// The year test comes first, so the last day of the previous year seen on the first day of
		// a new year shows the full date, not 昨天.
		if (Integer.parseInt(interYear) < Integer.parseInt(currentYear)) {
			splitDay = interYear+ "-" + interMonth + "-" + interDay;
		} else if (!strLocday.equals(strWeb)) {
			// 补充是否为昨天
			if (YesterDay.equals(strWeb)) {
				splitDay = "昨天";
			} else {
				// Same year, another day and not yesterday shows MM-dd; a date later in the
				// current year than today also lands here.
				splitDay = interMonth + "-" + interDay;
			}
		}
		return splitDay;
	}

	// 时间戳转换为时间

	@SuppressLint("SimpleDateFormat")
	public String Times(long longtime) {
		String time = "";
		if (longtime != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The input is in seconds and SimpleDateFormat.format takes milliseconds, hence the
			// factor 1000; the device's default time zone is used.
			time = sdf.format(longtime * 1000l);
		}
		return time;
	}

	// 获取当前时间
	@SuppressLint("SimpleDateFormat")
	public String CurrentTimes() {
		// Uses the same pattern as Times so that timeString can split both strings the same way.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Holds the child views of one row, so rebinding a recycled row needs no lookups.
	 */
	static class ViewHolder {
		public TextView title_text;
		public TextView line_show_no;
		public TextView line_show;
		public TextView context_text;
		public TextView time_text;
		public LinearLayout ll;
		public ImageView iv_icon;
		public ImageView message_push_point;
	}

}
