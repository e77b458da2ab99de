package com.renlarex.steward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 服务协议第一页, "下一页"进入第二页
 */
public class ContractActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		((TextView) findViewById(R.id.tv_title)).setText("服务协议");
	}

	/**
	 * 下一页
	 * 
	 * @param v
	 */
	public void btnNextPage(View v) {
		startActivity(new Intent(this, ContractTwoActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
