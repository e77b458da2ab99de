package com.renlarex.steward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 我的业绩: 显示上一页传来的 "income", 可进入营收明细
 */
public class MyIncomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_income);
		((TextView) findViewById(R.id.tv_title)).setText("我的业绩");
		// 数据还没加载时上一页不传 "income", 显示 0
		String income = getIntent().getStringExtra("income");
		((TextView) findViewById(R.id.tv_income)).setText(income == null ? "0" : income);
	}

	/**
	 * 营收明细
	 * 
	 * @param v
	 */
	public void enterIncomeDetail(View v) {
		startActivity(new Intent(this, IncomeDetailActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
