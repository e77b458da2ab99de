package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renlarex.steward.fragment.BreakFastFragment;
import com.renlarex.steward.utils.PickUpData;

import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/** Breakfast pick-up, distribute and deliver, from the action-bar item 取货. */
public class BreakfastTest extends AppTest {

    private MainActivity main;
    private View page;

    /** Logs in, opens the main screen and taps 取货 in its action bar. */
    private void openBreakfast() {
        logIn();
        main = start(MainActivity.class);
        tapPickUp();
    }

    private void tapPickUp() {
        shadowOf(main).clickMenuItem(1);
        waitFor(() -> main.getCurrentFragment() instanceof BreakFastFragment
                && main.getCurrentFragment().getView() != null);
        page = main.getCurrentFragment().getView();
    }

    private ListView list() {
        return (ListView) page.findViewById(R.id.lv_breakfast_main);
    }

    /** Row i of the breakfast list, drawn by its adapter (the list has one header). */
    private View row(int i) {
        ListView lv = list();
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private int rows() {
        ListView lv = list();
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void pickUpTaskIsTakenPassedOnAndCounted() {
        openBreakfast();
        waitFor(() -> rows() == 2);
        assertEquals("领任务", text(row(0), R.id.btn_accept));
        assertEquals("已领取", text(row(1), R.id.btn_accept));

        click(row(0), R.id.btn_accept);
        waitFor(() -> "已领取".equals(text(row(0), R.id.btn_accept)));
        assertEquals("2", server.pickUp("1").get("is_receive"));

        click(row(1), R.id.btn_pass_on);
        AlertDialog dialog = listDialog();
        assertEquals("李师傅", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        waitFor(() -> rows() == 1);
        assertEquals("2", server.pickUp("2").get("houserid"));

        click(row(0), R.id.btn_order_detail);
        Activity detail = next(main);
        assertTrue(detail instanceof BreakfastDetailActivity);
        ViewGroup cards = (ViewGroup) detail.findViewById(R.id.ll_set_meal_content);
        waitFor(() -> cards.getChildCount() == 4);
        View card = cards.getChildAt(0);
        assertEquals("共30份，已取4份，剩余26份", text(card, R.id.tv_set_meal_profile));
        ViewGroup goods = (ViewGroup) card.findViewById(R.id.ll_set_meal);
        assertEquals("20", text(goods.getChildAt(0), R.id.et_count));
        assertEquals("6", text(goods.getChildAt(1), R.id.et_count));
        type(goods.getChildAt(0), R.id.et_count, "5");
        click(card, R.id.btn_get_confirm);
        waitFor(() -> "共30份，已取15份，剩余15份".equals(text(cards.getChildAt(0), R.id.tv_set_meal_profile)));
        assertEquals("15", server.pickUp("1").get("total_getgoods_num"));
        assertNotNull(new PickUpData(detail).getPickUpDataFromId("1"));
    }

    @Test
    public void distributedCountsAndDeliveryConfirmed() {
        openBreakfast();
        waitFor(() -> rows() == 2);
        click(page, R.id.tv_title_two);
        waitFor(() -> rows() == 1);
        assertEquals("已发2份，剩余16份", text(row(0), R.id.tv_pick_progress));
        click(row(0), R.id.btn_order_detail);
        Activity detail = next(main);
        ViewGroup cards = (ViewGroup) detail.findViewById(R.id.ll_set_meal_content);
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals("共18份，已发2份，剩余16份", text(cards.getChildAt(0), R.id.tv_set_meal_profile));
        click(cards.getChildAt(0), R.id.btn_get_confirm);
        waitFor(() -> "共18份，已发18份，剩余0份".equals(text(cards.getChildAt(0), R.id.tv_set_meal_profile)));
        assertFalse(cards.getChildAt(0).findViewById(R.id.btn_get_confirm).isEnabled());
        assertEquals("18", server.distribute("1").get("sendgoods_num"));

        click(page, R.id.tv_title_three);
        waitFor(() -> rows() == 2);
        type(page, R.id.et_search, "2002");
        click(page, R.id.btn_search);
        waitFor(() -> rows() == 1 && "2002".equals(text(row(0), R.id.tv_goods_number)));
        click(row(0), R.id.btn_get_confirm);
        waitFor(() -> "5".equals(server.deliver("2").get("state")));
        waitFor(() -> rows() == 1 && "2001".equals(text(row(0), R.id.tv_goods_number)));
        assertEquals("4", server.deliver("1").get("state"));
    }

    @Test
    public void aReplyAfterAReloadOrATabSwitchChangesNoOtherRow() {
        openBreakfast();
        waitFor(() -> rows() == 2);
        click(row(0), R.id.btn_accept);
        waitForServer(() -> "2".equals(server.pickUp("1").get("is_receive")));
        click(page, R.id.tv_title_one);
        waitFor(() -> rows() == 2);
        assertEquals("已领取", text(row(0), R.id.btn_accept));

        click(page, R.id.tv_title_two);
        click(page, R.id.tv_title_three); // before the distribute list's reply
        waitFor(() -> rows() >= 2);
        settle();
        assertEquals(2, rows());
    }

    @Test
    public void countsBeyondWhatIsLeftOrNoneAreRefused() {
        openBreakfast();
        waitFor(() -> rows() == 2);
        click(row(0), R.id.btn_order_detail);
        Activity detail = next(main);
        ViewGroup cards = (ViewGroup) detail.findViewById(R.id.ll_set_meal_content);
        waitFor(() -> cards.getChildCount() == 4);
        View card = cards.getChildAt(0);
        ViewGroup goods = (ViewGroup) card.findViewById(R.id.ll_set_meal);
        type(goods.getChildAt(1), R.id.et_count, "7");
        click(card, R.id.btn_get_confirm);
        assertEquals("输入数量不能大于剩余数量", toast());
        type(goods.getChildAt(0), R.id.et_count, "0");
        type(goods.getChildAt(1), R.id.et_count, "0");
        click(card, R.id.btn_get_confirm);
        assertEquals("请输入数量", toast());
        settle();
        assertEquals("4", server.pickUp("1").get("total_getgoods_num"));
    }

    @Test
    public void aClearedCountIsNeitherPickedNorSent() {
        openBreakfast();
        waitFor(() -> rows() == 2);
        click(row(0), R.id.btn_order_detail);
        ViewGroup cards = (ViewGroup) next(main).findViewById(R.id.ll_set_meal_content);
        waitFor(() -> cards.getChildCount() == 4);
        type(((ViewGroup) cards.getChildAt(0).findViewById(R.id.ll_set_meal)).getChildAt(0), R.id.et_count, "");
        click(cards.getChildAt(0), R.id.btn_get_confirm);
        waitFor(() -> "共30份，已取10份，剩余20份".equals(text(cards.getChildAt(0), R.id.tv_set_meal_profile)));

        click(page, R.id.tv_title_two);
        waitFor(() -> rows() == 1);
        click(row(0), R.id.btn_order_detail);
        ViewGroup sent = (ViewGroup) next(main).findViewById(R.id.ll_set_meal_content);
        waitFor(() -> sent.getChildCount() == 2);
        type(((ViewGroup) sent.getChildAt(0).findViewById(R.id.ll_set_meal)).getChildAt(0), R.id.et_count, "");
        click(sent.getChildAt(0), R.id.btn_get_confirm);
        waitFor(() -> "共18份，已发6份，剩余12份".equals(text(sent.getChildAt(0), R.id.tv_set_meal_profile)));
    }

    @Test
    public void deliverySearchNeedsAKnownGoodsNumber() {
        openBreakfast();
        waitFor(() -> rows() == 2);
        click(page, R.id.tv_title_three);
        waitFor(() -> rows() == 2);
        click(page, R.id.btn_search);
        assertEquals("请输入货号", toast());
        type(page, R.id.et_search, "9999");
        click(page, R.id.btn_search);
        waitForToast("该订单不存在");
        assertEquals(2, rows());
    }

    @Test
    public void withoutNetworkTheSavedListAndDetailAreShown() throws Exception {
        openBreakfast();
        waitFor(() -> rows() == 2);
        click(row(0), R.id.btn_order_detail);
        Activity first = next(main);
        ViewGroup firstCards = (ViewGroup) first.findViewById(R.id.ll_set_meal_content);
        waitFor(() -> firstCards.getChildCount() == 4);

        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // no network: every connection is refused
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            click(page, R.id.tv_title_one);
            assertEquals(0, rows());
            waitFor(() -> rows() == 2);
            assertEquals("网络不给力", toast());
            assertEquals("已领取", text(row(1), R.id.btn_accept));

            click(row(0), R.id.btn_order_detail);
            Activity detail = next(main);
            ViewGroup cards = (ViewGroup) detail.findViewById(R.id.ll_set_meal_content);
            assertEquals(4, cards.getChildCount());
            assertEquals("共30份，已取4份，剩余26份", text(cards.getChildAt(0), R.id.tv_set_meal_profile));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void comingBackToPickUpShowsTheServersList() throws Exception {
        openBreakfast();
        waitFor(() -> rows() == 2);
        main.onMenuClick(1); // to Mine and back through 取货
        settle();
        // the steward passes task 2 on from another phone
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/suborder/passon").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write("houserid=1&token=tk1a9f3c&id=2&second_houserid=2".getBytes("UTF-8"));
        assertEquals(200, http.getResponseCode());
        assertEquals("2", server.pickUp("2").get("houserid"));

        tapPickUp();
        waitFor(() -> rows() == 1);
    }
}
