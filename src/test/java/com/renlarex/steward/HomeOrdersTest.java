/*
 * Exercises HomeFragment's four order tabs on the main screen. New orders are accepted, passed on
 * or paged; received orders take a goods number; delivering orders are finished; and finished
 * orders are listed. Each action is checked three ways: by its toast, by the order state on the
 * server, and by the rows and tab badges left on screen. openHome sets the home and list fields
 * that the tab, badge and footer helpers read, so it must run first in every test.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.steward.fragment.HomeFragment;
import com.renlarex.steward.utils.CommonUtil;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The home page's order tabs: accept, pass on, goods number, delivery, paging, offline copy. */
public class HomeOrdersTest extends AppTest {
    private HomeFragment home;
    private ListView list;

    /** Opens the main screen logged in and waits for the new orders' first page. */
    private void openHome(int newOrders) {
        logIn();
        MainActivity main = start(MainActivity.class);
        home = (HomeFragment) main.getCurrentFragment();
        list = view(home).findViewById(R.id.lv_list_main);
        // The first page of new orders loads asynchronously, so the expected row count doubles as
        // the wait condition.
        waitFor(() -> rows(list) == newOrders);
    }

    private void tab(int id, int rows) {
        click(view(home), id);
        // Every tab reloads the same ListView, so the wait ends once that tab's row count appears.
        waitFor(() -> rows(list) == rows);
    }

    /** The badge BadgeView put beside a tab title: its count, or "" when hidden. */
    private String badge(int tabId) {
        // Relies on the badge being child 1 of the tab title's parent. A hidden badge yields "",
        // so a badge that is off compares equal to an empty string.
        TextView badge = (TextView) ((ViewGroup) view(home).findViewById(tabId).getParent()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private String state(String order) {
        return (String) server.order(order).get("state");
    }

    @Test
    public void anOrderIsAcceptedPickedUpAndDelivered() {
        openHome(2);
        assertEquals("PS20240617002", text(row(list, 0), R.id.tv_order_id));
        assertEquals("2", badge(R.id.tv_title_one));
        assertEquals("1", badge(R.id.tv_title_two));
        assertEquals("1", badge(R.id.tv_title_three));

        // Accepting moves order 2 to state 2 and from the first tab to the second, so the badges
        // go from 2 and 1 to 1 and 2.
        click(row(list, 0), R.id.btn_get_order);
        waitForToast("接单成功！");
        assertEquals("2", state("2"));
        assertEquals(1, rows(list));
        assertEquals("1", badge(R.id.tv_title_one));
        assertEquals("2", badge(R.id.tv_title_two));

        tab(R.id.tv_title_two, 2);
        View received = row(list, 0);
        assertEquals("PS20240617002", text(received, R.id.tv_order_id));
        // A correct goods number moves the order to state 3 and on to the third tab, where the
        // badge rises from 1 to 2.
        type(received, R.id.et_goods_id, "1032");
        click(received, R.id.btn_submit);
        waitForToast("提交成功");
        assertEquals("3", state("2"));
        assertEquals(1, rows(list));
        assertEquals("1", badge(R.id.tv_title_two));
        assertEquals("2", badge(R.id.tv_title_three));

        tab(R.id.tv_title_three, 2);
        click(row(list, 0), R.id.btn_finish);
        waitForToast("送货完成");
        assertEquals("4", state("2"));
        assertEquals(1, rows(list));
        assertEquals("1", badge(R.id.tv_title_three));

        // The fourth tab then lists 12 rows, with the order just delivered on top.
        tab(R.id.tv_title_four, 12);
        assertEquals("PS20240617002", text(row(list, 0), R.id.tv_order_id));
    }

    @Test
    public void aListReloadedBeforeTheReplyToATakenOrSubmittedOrderKeepsItsRows() {
        openHome(2);
        click(row(list, 0), R.id.btn_get_order);
        // The tab is reloaded as soon as the server state changes, possibly before the app handles
        // the reply. The rows must then match the server rather than be undone by the late reply.
        waitForServer(() -> "2".equals(state("2")));
        tab(R.id.tv_title_one, 1);
        assertEquals("PS20240617001", text(row(list, 0), R.id.tv_order_id));

        tab(R.id.tv_title_two, 2);
        type(row(list, 0), R.id.et_goods_id, "1032");
        click(row(list, 0), R.id.btn_submit);
        waitForServer(() -> "3".equals(state("2")));
        tab(R.id.tv_title_two, 1);
        assertEquals("PS20240617003", text(row(list, 0), R.id.tv_order_id));
    }

    @Test
    public void aWrongGoodsNumberIsRefusedAndTheTypedNumberStays() {
        openHome(2);
        tab(R.id.tv_title_two, 1);
        View received = row(list, 0);
        // 1030 is refused for order 3, so its state stays 2 and its row remains.
        type(received, R.id.et_goods_id, "1030");
        click(received, R.id.btn_submit);
        waitForToast("货号不正确");
        assertEquals("2", state("3"));
        assertEquals(1, rows(list));
        // the row bound again (as on scrolling) still shows what was typed
        assertEquals("1030", text(row(list, 0), R.id.et_goods_id));
    }

    @Test
    public void anOrderPassedOnLeavesTheListForTheOtherSteward() {
        openHome(2);
        click(row(list, 0), R.id.btn_pass_on);
        // The pass-on list offers the other steward as item 0.
        AlertDialog dialog = listDialog();
        assertEquals("李师傅", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);

        // Passing the order on sets its houserid to 2, after which it leaves this steward's
        // new-order list and the badge drops to 1.
        waitFor(() -> "2".equals(server.order("2").get("houserid")));
        waitFor(() -> rows(list) == 1);
        assertEquals("PS20240617001", text(row(list, 0), R.id.tv_order_id));
        assertEquals("1", badge(R.id.tv_title_one));
    }

    @Test
    public void loadMoreBringsTheNextPageUntilTheLast() {
        // Twenty-one extra orders plus the two seeded ones make 23. The first page shows 20, load
        // more brings the last 3, and the footer then hides.
        server.placeOrders("1", 21);
        openHome(20);
        TextView more = footer();
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> rows(list) == 23);
        assertEquals(View.GONE, footer().getVisibility());
        // The last row is PS20240617001, while row 0 was PS20240617002 earlier, so newer orders
        // come first.
        assertEquals("PS20240617001", text(row(list, 22), R.id.tv_order_id));
    }

    private TextView footer() {
        // The footer is read as the adapter's last item, and its first child is the load-more
        // text.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return (TextView) footer.getChildAt(0);
    }

    @Test
    public void theReceivedOrdersKeptOfflineShowWhenTheListCannotLoad() throws Exception {
        // Deleting the offline file first means that any copy shown later was written in this
        // test, when the received tab loaded.
        new File(CommonUtil.orderOfflinePath).delete();
        openHome(2);
        tab(R.id.tv_title_two, 1);

        // the network fails for the order lists from here on
        CookieHandler before = CookieHandler.getDefault();
        // URL connections consult the default CookieHandler before sending. Throwing IOException
        // for /distributeorder therefore makes only the order-list requests fail.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                if (uri.getPath().endsWith("/distributeorder")) {
                    throw new IOException("no network");
                }
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            click(view(home), R.id.tv_title_two);
            // Reloading empties the list at once; then the network toast appears, and the offline
            // copy fills one row.
            assertEquals(0, rows(list));
            waitForToast("网络不给力");
            waitFor(() -> rows(list) == 1);
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests with the
            // failing handler.
            CookieHandler.setDefault(before);
        }
        assertEquals("PS20240617003", text(row(list, 0), R.id.tv_order_id));
    }
}
