/*
 * Shows the signed-in user's id as a recommendation code and opens MyRecommendListActivity for the
 * stores or customers recommended under it. Both entry methods read the code back from the text
 * view and skip navigation when it is empty. Otherwise they pass it as recode, together with a tag
 * that selects the list.
 */
package com.renlarex.steward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlarex.steward.utils.LoginManager;

/**
 * 我要推荐
 * 
 *
 */
public class RecommendActivity extends BaseActivity {

	private TextView tvCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		((TextView) findViewById(R.id.tv_title)).setText("我要推荐");
		
		initView();
	}
	
	/**
	 * 初始化视图
	 *
	 */
	private void initView() {
		tvCode = (TextView) findViewById(R.id.tv_my_code);
		// The user id is the code; the enter methods read it back from this view rather than
		// asking LoginManager again.
		tvCode.setText(new LoginManager(this).getUserId());
	}
	
	/**
	 * 进入我推荐的门店列表
	 *
	 * @param v	v
	 */
	public void enterStoreList(View v) {
		String recode = tvCode.getText().toString();
		if(recode != null && !recode.equals("")) {
			Intent intent = new Intent(RecommendActivity.this, 
					MyRecommendListActivity.class);
			intent.putExtra("tag", 2);	//门店推荐列表
			intent.putExtra("recode", recode);
			startActivity(intent);
			// Slide-in-from-right transition, applied immediately after startActivity so it
			// affects this launch.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	/**
	 * 进入我推荐的客户列表
	 *
	 * @param v
	 */
	public void enterCustormerList(View v) {
		String recode = tvCode.getText().toString();
		if(recode != null && !recode.equals("")) {
			Intent intent = new Intent(RecommendActivity.this, 
					MyRecommendListActivity.class);
			intent.putExtra("tag", 1);	//客户推荐列表
			intent.putExtra("recode", recode);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

}
