/*
 * Lists street entries for the merchant address picker, giving the chosen one a highlight
 * background and leaving the rest transparent. It follows the district list: setSets cuts the id
 * set down to one id, getView checks each row against it, and setData replaces the list reference.
 * Nothing here triggers a redraw after those calls.
 */
package com.renlarex.steward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.steward.R;
import com.renlarex.steward.bean.MearchantAddress;
import com.renlarex.steward.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//商户地址选择 --街道分类
public class MerchantAddressStreetAdapter extends BaseAdapter {

	private List<MearchantAddress> list;
	private Context context;
	/**
	 * Ids of the selected streets; setSets clears the set before adding, so at most one id stays
	 * after it.
	 */
	private Set<String> sets;

	public MerchantAddressStreetAdapter(Context context) {
		this.context = context;
		list = new ArrayList<MearchantAddress>();
		sets = new HashSet<String>();
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public MearchantAddress getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell streets apart.
		return 0;
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		MearchantAddress item = getItem(position);
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.merchant_address_street_item ,null);
			holder.linearLayout = (LinearLayout) view.findViewById(R.id.merchant_address_street_item_layout);
			holder.name = (TextView) view.findViewById(R.id.merchant_address_street_item_name);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		// Both branches set a background, so a recycled row drops an earlier highlight.
		if(sets.contains(item.getId())){
			holder.linearLayout.setBackgroundResource(R.drawable.street_select_bg);
		}else{
			holder.linearLayout.setBackgroundResource(R.drawable.transparent);
		}
		holder.name.setText(TextUtil.getString(item.getName()));
		
		return view;
	}
	
	//设置数据
	public void setData(List<MearchantAddress> list){
		// Keeps the caller's list itself, so a later clearData also empties the caller's list.
		this.list = list;
	}
	
	//获取数据
	public List<MearchantAddress> getData(){
		return this.list;
	}
	
	//清空数据
	public void clearData(){
		list.clear();
	}
	
	public void setSets(String addressId){
		sets.clear();
		sets.add(addressId);
	}
	public Set<String> getSets(){
		// Returns the live set, so any change a caller makes alters what getView highlights.
		return sets;
	}
	public void clearSets(){
		sets.clear();
	}
	
	private class ViewHolder{
		LinearLayout linearLayout;
		TextView name;
	}
	
}
