/*
 * Adapts a list of SortModel to list rows and decides which rows carry a letter header. It keeps
 * the caller's list by reference without copying it. The list must already be sorted (for example
 * with PinyinComparator), and the caller must notify the adapter after changing it.
 */
package com.renlarex.steward.choosecommunity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlarex.steward.R;

import java.util.List;

/**
 * 按首字母排好序的城市列表; 每个字母的第一行上面显示字母标题.
 */
public class SortAdapter extends BaseAdapter {
	private Context mContext;
	private List<SortModel> list;

	public SortAdapter(Context context, List<SortModel> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tv_sort_letter);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_sort_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SortModel model = list.get(position);
		// 该字母第一次出现时显示字母标题
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(model.getName());

		return convertView;
	}

	/**
	 * 该位置首字母的 char 值, 没有字母时为 -1.
	 */
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		if (letters == null || letters.length() == 0) {
			return -1;
		}
		// Uppercased char code, e.g. "b" gives 66, so lower- and uppercase letters share a
		// section.
		return Character.toUpperCase(letters.charAt(0));
	}

	/**
	 * 首字母为 section (char 值) 的第一行的位置, 没有则 -1.
	 */
	public int getPositionForSection(int section) {
		// Scans linearly from the top, so each getView call costs O(n).
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			if (letters != null && letters.length() > 0
					&& Character.toUpperCase(letters.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
