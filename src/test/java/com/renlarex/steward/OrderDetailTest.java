/*
 * Starts from the home list's two new orders and follows the buttons on their rows: the detail
 * screen with its goods lines, the route screen with its map, and the dial buttons for the shop
 * and the customer. openHome waits until both rows are loaded and keeps list. Each test then
 * clicks a button in one row and inspects either the activity next(main) reports started or the
 * raw dial Intent. The map is measured, laid out and drawn by hand onto a canvas whose recorded
 * paint calls show what the route overlay drew.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.maps2d.MapView;
import com.renlarex.steward.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** An order's detail with its goods, its route on the map, and dialling the shop or the customer. */
public class OrderDetailTest extends AppTest {
    private MainActivity main;
    private ListView list;

    /** The main screen with the two new orders: row 0 is order 2, row 1 is order 1. */
    private void openHome() {
        logIn();
        main = start(MainActivity.class);
        // The list fills only after the server answers, so the wait is needed before any row is
        // touched.
        list = view((HomeFragment) main.getCurrentFragment()).findViewById(R.id.lv_list_main);
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void theDetailShowsTheOrderAndItsGoods() {
        openHome();
        click(row(list, 1), R.id.btn_order_detail);
        Activity detail = next(main);
        assertTrue(detail instanceof OrderDetailActivity);
        View root = detail.getWindow().getDecorView();
        assertEquals("订单号：DD20240617001", text(root, R.id.tv_ordernum));
        assertEquals("商户：好邻居便利店", text(root, R.id.tv_shop_name));
        assertEquals("顾客电话：13900000011", text(root, R.id.tv_customer_phone));
        assertEquals("订单金额：￥32", text(root, R.id.tv_total_money));
        // ll_goods holds one child per goods line; child 1 is the second line, a group of name,
        // quantity and price text views.
        ViewGroup goods = root.findViewById(R.id.ll_goods);
        assertEquals(2, goods.getChildCount());
        ViewGroup bread = (ViewGroup) goods.getChildAt(1);
        assertEquals("面包", text(bread.getChildAt(0)));
        assertEquals("x3", text(bread.getChildAt(1)));
        assertEquals("￥7", text(bread.getChildAt(2)));
    }

    @Test
    public void theRouteIsDrawnFromTheShopToTheCustomer() {
        openHome();
        click(row(list, 0), R.id.btn_show_course);
        Activity course = next(main);
        assertTrue(course instanceof ShowCourseActivity);
        View root = course.getWindow().getDecorView();
        assertEquals("北京市海淀区知春路12号", text(root, R.id.tv_from));
        assertEquals("北京市海淀区中关村南大街5号", text(root, R.id.tv_destination));

        // Lets pending work, such as the route request, finish before the map is drawn.
        settle();
        MapView map = root.findViewById(R.id.map);
        // Until it is measured and laid out the map has zero size under the test runner, and draw
        // would paint nothing.
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // the walking route: one line, the two order markers and the route's start and end
        assertEquals(1, drawn.getLinePaintHistoryCount());
        assertEquals(4, drawn.getCirclePaintHistoryCount());
    }

    @Test
    public void theShopAndTheCustomerAreDialledOnlyWithASim() {
        openHome();
        click(row(list, 0), R.id.btn_call_merchant);
        // The dial Intent is read directly instead of through next, because the app has no
        // activity of its own that handles it.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01062510002", dial.getDataString());
        click(row(list, 0), R.id.btn_call_customer);
        assertEquals("tel:13900000012", shadowOf(main).getNextStartedActivity().getDataString());

        // With the SIM absent, the customer button only shows a toast and starts nothing, which
        // started(main) returning null confirms.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(row(list, 0), R.id.btn_call_customer);
        assertEquals("SIM卡不存在", toast());
        assertNull(started(main));
    }

    private static String text(View view) {
        // The goods cells are built without ids, so their text is read straight from the view.
        return ((android.widget.TextView) view).getText().toString();
    }
}
