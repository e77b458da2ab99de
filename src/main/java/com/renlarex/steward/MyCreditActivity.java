package com.renlarex.steward;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 我的积分: 显示上一页传来的 "point"
 */
public class MyCreditActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit);
		((TextView) findViewById(R.id.tv_title)).setText("我的积分");
		// 数据还没加载时上一页不传 "point", 显示 0
		String point = getIntent().getStringExtra("point");
		((TextView) findViewById(R.id.tv_point)).setText(point == null ? "0" : point);
	}
}
