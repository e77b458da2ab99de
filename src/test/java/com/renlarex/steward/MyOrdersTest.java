/*
 * Opens the My orders tab, checks that its first page loads once with each order's comment shown
 * or hidden, and files complaints through ComplainActvity. openMyOrders logs in and starts
 * MainActivity, showMyOrders switches to menu 2 and rebinds list, and the row helpers read from
 * that list. complain and submit then drive the complaint screen from a chosen row, and
 * server.complaints() returns what the server recorded, so the test can check the fields that were
 * sent.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.renlarex.steward.fragment.MyOrderFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** My orders with their comments, and a complaint about one. */
public class MyOrdersTest extends AppTest {

    private MainActivity main;
    private ListView list;

    private void openMyOrders() {
        logIn();
        main = start(MainActivity.class);
        showMyOrders();
    }

    private void showMyOrders() {
        // Called again after leaving the tab, so list is always re-fetched from the fragment now
        // showing rather than kept from an earlier one.
        main.onMenuClick(2);
        waitFor(() -> main.getCurrentFragment() instanceof MyOrderFragment
                && main.getCurrentFragment().getView() != null);
        list = (ListView) main.getCurrentFragment().getView().findViewById(R.id.lv_order_list);
    }

    private int rows() {
        return rows(list);
    }

    private View row(int i) {
        return row(list, i);
    }

    /** Opens the complaint screen from row i's 投诉 button. */
    private ComplainActvity complain(int i) {
        click(row(i), R.id.btn_complain);
        Activity next = next(main);
        assertTrue(next instanceof ComplainActvity);
        return (ComplainActvity) next;
    }

    private static void submit(Activity screen) {
        ArrayList<View> found = new ArrayList<>();
        // The submit control is found by its label rather than by an id; found.get(0) throws if no
        // view carries that text.
        screen.getWindow().getDecorView().findViewsWithText(found, "提交", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void ordersShowOnceWithTheirCommentsAndOneIsComplainedOf() {
        openMyOrders();
        waitFor(() -> rows() > 0);
        settle();
        // page 1 alone: a second load on opening would bring page 2 as well
        assertEquals(10, rows());
        View first = row(0);
        assertEquals("好邻居便利店", text(first, R.id.tv_name));
        assertEquals("PS20240616005", text(first, R.id.tv_order_id));
        assertEquals("陈女士", text(first, R.id.tv_comment_name));
        assertEquals("送得很快，态度好", text(first, R.id.tv_comment_content));
        assertEquals("PS20240614010", text(row(1), R.id.tv_order_id));
        // Order 1 has no comment, so its comment block is hidden.
        assertEquals(View.GONE, row(1).findViewById(R.id.rl_comment).getVisibility());

        ComplainActvity screen = complain(0);
        click(screen.getWindow().getDecorView(), R.id.rb_complain_customer);
        type(screen.getWindow().getDecorView(), R.id.et_username, "顾客不接电话");
        submit(screen);
        waitForToast("投诉成功");
        assertTrue(screen.isFinishing());
        List<Map<String, Object>> complaints = server.complaints();
        assertEquals(1, complaints.size());
        assertEquals("PS20240616005", complaints.get(0).get("disnum"));
        assertEquals("1", complaints.get(0).get("complain_type"));
        assertEquals("顾客不接电话", complaints.get(0).get("content"));

        // Switching away and back recreates the list; the checks after it confirm that the reload
        // still holds only page 1, in the same order.
        main.onMenuClick(0);
        settle();
        showMyOrders();
        waitFor(() -> rows() > 0);
        settle();
        assertEquals(10, rows());
        assertEquals("PS20240614010", text(row(1), R.id.tv_order_id));
    }

    @Test
    public void aComplaintNeedsContentAndIsAboutTheStoreUnlessChanged() {
        openMyOrders();
        waitFor(() -> rows() == 10);
        ComplainActvity screen = complain(1);
        submit(screen);
        // Empty content is rejected on the screen itself, so no request reaches the server.
        assertEquals("投诉内容不能为空！", toast());
        settle();
        assertEquals(0, server.complaints().size());

        type(screen.getWindow().getDecorView(), R.id.et_username, "商家出餐太慢");
        submit(screen);
        waitForToast("投诉成功");
        assertEquals("PS20240614010", server.complaints().get(0).get("disnum"));
        // With the type buttons left alone the complaint is sent as type 2, while choosing the
        // customer button in the other test sent 1.
        assertEquals("2", server.complaints().get(0).get("complain_type"));
    }
}
