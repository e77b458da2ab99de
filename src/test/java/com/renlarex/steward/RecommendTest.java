/*
 * Opens RecommendActivity from the main screen's menu and checks the referral code and the two
 * lists behind it, both shown in lv_recommend_list. The rows and row helpers skip the pull header
 * at index 0 and the load-more footer, so a list holding one record has an adapter count of 3.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.renlarex.steward.bean.StoreBean;
import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;

/** My referral code and the stores and customers recommended with it. */
public class RecommendTest extends AppTest {

	@Test
	public void myCodeOpensTheStoresAndTheCustomersIRecommended() {
		Activity recommend = openRecommend();
		View root = recommend.getWindow().getDecorView();
		assertEquals("1", text(root, R.id.tv_my_code));

		clickText(root, "我推荐的门店");
		Activity stores = next(recommend);
		assertEquals("我推荐的门店", text(stores.getWindow().getDecorView(), R.id.tv_title));
		waitFor(() -> rows(stores) == 1);
		// Both lists' items are cast to StoreBean, so customers are read through the same getName
		// and getPhone.
		assertEquals("早安包子铺", row(stores, 0).getName());

		clickText(root, "我推荐的客户");
		Activity customers = next(recommend);
		assertEquals("我推荐的客户", text(customers.getWindow().getDecorView(), R.id.tv_title));
		waitFor(() -> rows(customers) == 1);
		assertEquals("陈女士", row(customers, 0).getName());
		assertEquals("13900000011", row(customers, 0).getPhone());
	}

	@Test
	public void aRefusedListShowsTheServersMessage() {
		Activity recommend = openRecommend();
		// Overwrites the saved login with an expired token after the recommend screen is already
		// open, so only the list request is refused.
		UserBean stale = new UserBean();
		stale.setId("1");
		stale.setToken("expired");
		new LoginManager(recommend).saveUserInfo(stale);

		clickText(recommend.getWindow().getDecorView(), "我推荐的门店");
		Activity stores = next(recommend);
		waitForToast("登录已失效");
		// The refused list still holds its header and footer, which rows subtracts to give 0.
		assertEquals(0, rows(stores));
	}

	private Activity openRecommend() {
		logIn();
		MainActivity main = start(MainActivity.class);
		click(main.getWindow().getDecorView(), R.id.ll_menu_open_account);
		Activity recommend = next(main);
		assertTrue(recommend instanceof RecommendActivity);
		return recommend;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lv_recommend_list);
	}

	/** Rows of the list, without the pull header and the load-more footer. */
	private static int rows(Activity activity) {
		return list(activity).getAdapter().getCount() - 2;
	}

	private static StoreBean row(Activity activity, int i) {
		return (StoreBean) list(activity).getAdapter().getItem(i + 1);
	}
}
