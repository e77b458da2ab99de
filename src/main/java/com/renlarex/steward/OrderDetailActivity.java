package com.renlarex.steward;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.steward.bean.GoodsBean;
import com.renlarex.steward.bean.OrderBean;

import java.util.List;

/**
 * 订单详情: 订单由上一页放在 "order" 里传入
 */
public class OrderDetailActivity extends BaseActivity {
	private OrderBean order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		((TextView) findViewById(R.id.tv_title)).setText("订单详情");
		order = (OrderBean) getIntent().getSerializableExtra("order");
		if (order != null) {
			showOrder();
		}
	}

	private void showOrder() {
		((TextView) findViewById(R.id.tv_ordernum)).setText("订单号：" + text(order.getOrdernum()));
		((TextView) findViewById(R.id.tv_disnum)).setText("配送单号：" + text(order.getDisnum()));
		((TextView) findViewById(R.id.tv_shop_name)).setText("商户：" + text(order.getShopsname()));
		((TextView) findViewById(R.id.tv_shop_phone)).setText("商户电话：" + text(order.getShopsphone()));
		((TextView) findViewById(R.id.tv_start_place)).setText("取货地址：" + text(order.getStartplace()));
		((TextView) findViewById(R.id.tv_customer_name)).setText("顾客：" + text(order.getUsername()));
		((TextView) findViewById(R.id.tv_customer_phone)).setText("顾客电话：" + text(order.getUserphone()));
		((TextView) findViewById(R.id.tv_finish_place)).setText("送货地址：" + text(order.getFinishplace()));
		((TextView) findViewById(R.id.tv_total_money)).setText("订单金额：￥" + text(order.getTotal_money()));

		// 每件商品一行: 名称、数量、单价
		LinearLayout ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
		ll_goods.removeAllViews();
		List<GoodsBean> goods = order.getGoods_detail();
		if (goods != null) {
			for (GoodsBean good : goods) {
				LinearLayout row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
						getResources().getDisplayMetrics());
				row.setPadding(0, padding, 0, padding);
				row.addView(cell(text(good.getName()), Gravity.LEFT), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 2));
				row.addView(cell("x" + text(good.getNum()), Gravity.CENTER), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				row.addView(cell("￥" + text(good.getPrice()), Gravity.RIGHT), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				ll_goods.addView(row);
			}
		}
	}

	private TextView cell(String text, int gravity) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setGravity(gravity);
		tv.setTextColor(getResources().getColor(R.color.text_color_dark));
		tv.setTextSize(15);
		return tv;
	}

	private String text(String value) {
		return value == null ? "" : value;
	}
}
