/*
 * Fills grid tiles, one per string in the list, with that string as the value text and a label and
 * icon chosen by position. Each new tile is sized from the DisplayMetrics passed in, so that two
 * tiles share two thirds of the screen width.
 */
package com.renlarex.steward.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.steward.R;

import java.util.List;

/**
 * 我的页面菜单Adapter
 * 
 */
public class MenuListAdapter extends BaseAdapter {
	private static final String TAG = "MenuListAdapter";
	
	private Context mContext;
	private List<String> list;
	private  DisplayMetrics metrics;
	
	public MenuListAdapter(DisplayMetrics metrics,Context context,List<String> list){
		this.mContext = context;
		this.list = list;
		this.metrics = metrics;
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
					R.layout.item_mine_menu, null);
			// With widthPixels 1080: 1080/3*2 = 720, minus 10 is 710, halved gives a width of 355
			// and a height of 360; integer division truncates at each step. The size is set only
			// when a tile is created, so recycled tiles keep it.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(((metrics.widthPixels/3*2)-10)/2,((metrics.widthPixels/3*2)-10)/2 + 5);
			convertView.setLayoutParams(params);
			viewHolder = new ViewHolder();
			viewHolder.mTvValue = (TextView)convertView.findViewById(R.id.tv_mine_value);
			viewHolder.mIvLogo = (ImageView)convertView.findViewById(R.id.iv_icon);
			viewHolder.mTvKey = (TextView)convertView.findViewById(R.id.tv_mine_key);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The list gives only the value text; the label and icon follow the position, so the list
		// order must match the four cases below.
		viewHolder.mTvValue.setText(list.get(position));
		
		// Positions above 3 match no case and keep whatever label and icon the recycled tile last
		// had.
		switch (position) {
		case 0://我的业绩
			viewHolder.mTvKey.setText("我的业绩");
			viewHolder.mIvLogo.setImageResource(R.drawable.icon_mine_income);
			break;
		case 1://排行榜
			viewHolder.mTvKey.setText("排行榜");
			viewHolder.mIvLogo.setImageResource(R.drawable.icon_mine_ranking);
			break;
		case 2://旗下商户
			viewHolder.mTvKey.setText("旗下商户");
			viewHolder.mIvLogo.setImageResource(R.drawable.icon_mine_subordinate);
			break;
		case 3://我的积分
			viewHolder.mTvKey.setText("我的积分");
			viewHolder.mIvLogo.setImageResource(R.drawable.icon_mine_credit);
			break;
		}
							
		return convertView;
	}

	static class ViewHolder {
		TextView mTvKey;
		TextView mTvValue;
		ImageView mIvLogo;
	}
	
}
