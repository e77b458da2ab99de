/*
 * Binds a list of MyOrderBean orders to item_order_list rows for a ListView. Each row shows the
 * shop name, reward, placement date and order number, plus the first attached comment with a
 * reputation icon when there is one. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag and rebinds every field for the position. Each bind attaches a fresh CallListner to
 * the phone icon. When the adapter was built with isComplainShow, it also attaches a
 * ComplainClickListner that opens ComplainActvity for the row's disnum. Both listeners use the
 * adapter's mContext, and dialing first checks isSimExist.
 */
package com.renlarex.steward.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renlarex.steward.ComplainActvity;
import com.renlarex.steward.R;
import com.renlarex.steward.bean.MyOrderBean;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.ToastUtil;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private static final String TAG = "OrderListAdapter";

	private Context mContext;
	private List<MyOrderBean> list;
	/**
	 * Set once in the constructor, so every row takes the same branch: either a complain click
	 * handler or an invisible complain button.
	 */
	private boolean isComplainShow;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public OrderListAdapter(Context context, List<MyOrderBean> list,
			boolean isComplainShow) {
		mContext = context;
		this.list = list;
		this.isComplainShow = isComplainShow;

		imageLoader = ImageLoader.getInstance();
		// Stub, empty-URI and failed loads all fall back to default_image. Loaded bitmaps are
		// cached in memory and on disc and drawn with corners rounded at radius 20.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MyOrderBean, so code that wants the bean must index
		// list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated. The holder then rides in the
		// view's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_list, null);
			viewHolder = new ViewHolder();

			viewHolder.mTv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.mTv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.mIv_phone = (ImageView) convertView
					.findViewById(R.id.iv_phone);
			viewHolder.mTv_order_id = (TextView) convertView
					.findViewById(R.id.tv_order_id);
			viewHolder.mBtn_complain = (Button) convertView
					.findViewById(R.id.btn_complain);
			viewHolder.mTv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.mIv_comment_logo = (ImageView) convertView
					.findViewById(R.id.iv_comment_logo);
			viewHolder.mTv_comment_name = (TextView) convertView
					.findViewById(R.id.tv_comment_name);
			viewHolder.mTv_comment_content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			viewHolder.mIv_icon_reputation = (ImageView) convertView
					.findViewById(R.id.iv_icon_reputation);
			viewHolder.rlComment = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mTv_name.setText(list.get(position).getShopsname());
		viewHolder.mTv_price.setText(list.get(position).getReward());
		// placetime is parsed as seconds and multiplied by 1000 to get milliseconds, so "120"
		// becomes 120000. A null or non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		viewHolder.mTv_date
				.setText(CommonUtil.getDateToString((Long.valueOf(list.get(position).getPlacetime()) * 1000)));
		viewHolder.mTv_order_id.setText(list.get(position).getDisnum());

		// Only the first comment is shown. A null or empty list hides the block with GONE, so a
		// recycled row does not keep an earlier order's comment.
		if (list.get(position).getComment() != null && list.get(position).getComment().size() > 0) {
			viewHolder.rlComment.setVisibility(View.VISIBLE);
			MyOrderBean.Comment comment = list.get(position).getComment().get(0);
			viewHolder.mTv_comment_name.setText(comment.getName());
			viewHolder.mTv_comment_content.setText(comment.getContent());
			imageLoader.displayImage(comment.getHeadimage(),
					viewHolder.mIv_comment_logo, options);
			// evaluation must be non-null. "5" to "2" each pick their own icon, while "1" and "0"
			// share the bad icon. Any other string sets no icon in this call.
			if (comment.getEvaluation().equals("5")) {
				viewHolder.mIv_icon_reputation
						.setImageResource(R.drawable.icon_good_reputation);
			} else if (comment.getEvaluation().equals("4")) {
				viewHolder.mIv_icon_reputation
						.setImageResource(R.drawable.icon_medium_reputation);
			} else if (comment.getEvaluation().equals("3")) {
				viewHolder.mIv_icon_reputation
						.setImageResource(R.drawable.icon_ordinary_reputation);
			} else if (comment.getEvaluation().equals("2")) {
				viewHolder.mIv_icon_reputation
						.setImageResource(R.drawable.icon_unsatisfied_reputation);
			} else if (comment.getEvaluation().equals("1")) {
				viewHolder.mIv_icon_reputation
						.setImageResource(R.drawable.icon_bad_reputation);
			}else if (comment.getEvaluation().equals("0")) {
				viewHolder.mIv_icon_reputation
						.setImageResource(R.drawable.icon_bad_reputation);
			}
		}else{
			viewHolder.rlComment.setVisibility(View.GONE);
		}

		if (isComplainShow) {
			viewHolder.mBtn_complain
					.setOnClickListener(new ComplainClickListner(list.get(
							position).getDisnum()));
		} else {
			viewHolder.mBtn_complain.setVisibility(View.INVISIBLE);
		}

		// A new listener is made on every bind, so a click dials the phone of the row now shown,
		// not the row the view was first created for.
		viewHolder.mIv_phone.setOnClickListener(new CallListner(list.get(
				position).getShopsphone()));

		return convertView;
	}

	static class ViewHolder {
		TextView mTv_name;
		TextView mTv_price;
		ImageView mIv_phone;
		TextView mTv_order_id;
		Button mBtn_complain;
		TextView mTv_date;
		ImageView mIv_comment_logo;
		TextView mTv_comment_name;
		TextView mTv_comment_content;
		ImageView mIv_icon_reputation;
		RelativeLayout rlComment;
	}

	class CallListner implements View.OnClickListener {
		private String _phone;

		public CallListner(String phone) {
			_phone = phone;
		}

		@Override
		public void onClick(View v) {
			// A null or empty number only shows a toast. Otherwise, if isSimExist reports a card,
			// ACTION_DIAL opens the dialer with the number filled in without placing the call.
			if (_phone == null || _phone.equals("")) {
				ToastUtil.showToast(mContext, "暂无商家电话", 1000);
			} else {
				if (isSimExist()) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _phone));
					mContext.startActivity(intent);
				}else{
					ToastUtil.showToast(mContext, "SIM卡不存在", 1000);
				}
			}
		}

	}

	class ComplainClickListner implements View.OnClickListener {

		private String _orderId;

		public ComplainClickListner(String orderId) {
			_orderId = orderId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ComplainActvity.class);
			intent.putExtra("id", _orderId);
			// The cast below needs mContext to be an Activity; otherwise it throws
			// ClassCastException after ComplainActvity has already been started.
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	/**
	 * Only SIM_STATE_ABSENT counts as no card. Every other state, including unknown or locked,
	 * returns true.
	 */
	private boolean isSimExist(){
		TelephonyManager mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
        int simState = mTelephonyManager.getSimState();  
        boolean result = true; 
        switch (simState) {  
            case TelephonyManager.SIM_STATE_ABSENT:  
                result = false; // 没有SIM卡  
                break;    
        }  
        return result;
	}
}
