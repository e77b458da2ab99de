/*
 * Checks the cancelled-orders screen end to end. A cancelled order is set up on the server, the
 * steward logs in, and the third action-bar item opens CancelOrderActivity. The test then reads
 * both rows' order numbers and times, and opens the detail screen from the second row.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.renlarex.steward.utils.CommonUtil;

import org.junit.Test;

/** The cancelled orders, from the main screen's action-bar item 撤销订单. */
public class CancelOrderTest extends AppTest {

    @Test
    public void theCancelledOrdersListShowsEachWithItsTimes() {
        server.cancelOrder("1");
        logIn();
        MainActivity main = start(MainActivity.class);
        // clickMenuItem takes a zero-based index, so 2 is the third item; it returns true only
        // when the activity handled the click.
        assertTrue(shadowOf(main).clickMenuItem(2));
        Activity cancelled = next(main);
        assertTrue(cancelled instanceof CancelOrderActivity);
        ListView list = cancelled.findViewById(R.id.lv_cancel_list);
        waitFor(() -> rows(list) == 2);

        View row = row(list, 1);
        assertEquals("PS20240616006", text(row, R.id.tv_order_id));
        // The expected times go through CommonUtil.getDateToString, so the check holds whatever
        // format and time zone that formatter applies.
        assertEquals(CommonUtil.getDateToString(1718505100000L), text(row, R.id.tv_response_date));
        assertEquals("", text(row, R.id.tv_get_date));
        assertEquals(CommonUtil.getDateToString(1718505600000L), text(row, R.id.tv_canceled_date));
        // an order cancelled before it was taken: no times but the placing and the cancelling
        assertEquals("PS20240617001", text(row(list, 0), R.id.tv_order_id));
        assertEquals("", text(row(list, 0), R.id.tv_response_date));

        click(row, R.id.btn_order_detail);
        Activity detail = next(cancelled);
        // The detail header expects a DD number whose digits match the PS number shown in the row.
        assertEquals("订单号：DD20240616006", text(detail.getWindow().getDecorView(), R.id.tv_ordernum));
    }
}
