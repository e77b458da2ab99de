/*
 * Lists district entries for the merchant address picker and highlights the chosen one. The
 * selection is a set of ids, and setSets leaves exactly one id in it. getView checks each item's
 * id against that set to pick the selected or unselected background. Changing the data or the
 * selection does not refresh the list by itself.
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

//商户地址选择 --地区分类
public class MerchantAddressDistrictAdapter extends BaseAdapter{
	
	private List<MearchantAddress> list;
	private Context context;
	/**
	 * Ids of the selected districts; setSets clears it before adding, and clearSets empties it.
	 */
	private Set<String> sets;

	public MerchantAddressDistrictAdapter(Context context) {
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
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		MearchantAddress item = getItem(position);
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.merchant_address_district_item,null);
			holder.linearLayout = (LinearLayout) view.findViewById(R.id.merchant_address_district_item_layout);
			holder.name = (TextView) view.findViewById(R.id.merchant_address_district_item_name);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// A background is set in both branches, so a recycled row never keeps the previous item's
		// highlight.
		if(sets.contains(item.getId())){
			holder.linearLayout.setBackgroundResource(R.drawable.district_select_bg);				
		}else{
			holder.linearLayout.setBackgroundResource(R.drawable.district_noselect_bg);				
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
	
	public void setSets(String districtId){
		sets.clear();
    	sets.add(districtId);    				
	}
	public Set<String> getSets(){
		// Returns the live set, so any change a caller makes alters what getView highlights.
		return sets;
	}
	public void clearSets(){
		sets.clear();
	}
	
	class ViewHolder{
		LinearLayout linearLayout;
		TextView name;
	}
	
}
