/*
 * Drives the Mine tab as a logged-in steward and checks its figure grid, name and avatar, then
 * each screen a grid cell opens. openMine saves a user whose token decides how the server answers,
 * starts MainActivity, switches to menu 1 and keeps the grid for cell and tap. tap hands back
 * whatever screen next(main) reports started. The ListViews below have a header at index 0, so
 * data rows are read from index 1, and the load-more footer is the adapter's last item.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.fragment.MineFragment;
import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Mine page, its figures and avatar, and the screens behind them. */
public class MineTest extends AppTest {

    /**
     * Set by openMine; cell, tap and the assertions read main and grid, so openMine must run first
     * in each test.
     */
    private MainActivity main;
    private GridView grid;

    private void openMine(String token) {
        UserBean user = new UserBean();
        user.setId("1");
        user.setToken(token);
        user.setName("张师傅");
        user.setLogo(server.url() + "/files/avatar.png");
        new LoginManager(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        main = start(MainActivity.class);
        main.onMenuClick(1);
        // The fragment switch is asynchronous, so grid is only looked up once a MineFragment with
        // a view is showing.
        waitFor(() -> main.getCurrentFragment() instanceof MineFragment
                && main.getCurrentFragment().getView() != null);
        grid = (GridView) main.getCurrentFragment().getView().findViewById(R.id.grid_menu);
    }

    private View cell(int i) {
        // Builds a fresh cell view from the adapter instead of reading a laid-out child, so it
        // works whether or not the grid has been drawn.
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Taps the grid's cell i and starts the screen it opens. */
    private Activity tap(int i) {
        grid.performItemClick(cell(i), i, i);
        return next(main);
    }

    private static View footer(ListView lv) {
        // The last adapter item is the load-more footer; its first child is the view whose
        // visibility and click the test checks.
        return ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
    }

    @Test
    public void figuresAvatarAndTheScreensBehindThem() {
        openMine("tk1a9f3c");
        View page = main.getCurrentFragment().getView();
        assertEquals("张师傅", text(page, R.id.tv_mine_name));
        // The figures come from the server after the page shows, so the four cells are awaited
        // before their values are read.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("我的业绩", text(cell(0), R.id.tv_mine_key));
        assertEquals("11", text(cell(0), R.id.tv_mine_value));
        assertEquals("2", text(cell(1), R.id.tv_mine_value));
        assertEquals("2", text(cell(2), R.id.tv_mine_value));
        assertEquals("120", text(cell(3), R.id.tv_mine_value));
        ImageView avatar = (ImageView) page.findViewById(R.id.image_mine_logo);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        Activity income = tap(0);
        assertEquals("11", text(income.getWindow().getDecorView(), R.id.tv_income));
        click(income.getWindow().getDecorView(), R.id.rl_income_detail);
        Activity detail = next(income);
        ListView incomes = (ListView) detail.findViewById(R.id.lv_income_list);
        // Ten rows is the first page. Tapping the footer brings the count to 11, so the second
        // page held one record, after which the footer is hidden.
        waitFor(() -> rows(incomes) == 10);
        assertEquals("单号: PS20240616005", text(incomes.getAdapter().getView(1, null, incomes), R.id.tv_income_disnum));
        assertEquals(View.VISIBLE, footer(incomes).getVisibility());
        footer(incomes).performClick();
        waitFor(() -> rows(incomes) == 11);
        // Index 11 is the eleventh data row, because index 0 is the header.
        assertEquals("1 元", text(incomes.getAdapter().getView(11, null, incomes), R.id.tv_income_money));
        assertEquals(View.GONE, footer(incomes).getVisibility());

        ListView ranking = (ListView) tap(1).findViewById(R.id.lv_ranking_list);
        waitFor(() -> rows(ranking) == 5);
        // Indexes 1 to 3 are the first three ranking entries after the header, with this steward
        // second.
        assertEquals("孙师傅", text(ranking.getAdapter().getView(1, null, ranking), R.id.tv_name));
        assertEquals("张师傅", text(ranking.getAdapter().getView(2, null, ranking), R.id.tv_name));
        assertEquals("周师傅", text(ranking.getAdapter().getView(3, null, ranking), R.id.tv_name));

        ListView stores = (ListView) tap(2).findViewById(R.id.lv_list_main);
        waitFor(() -> rows(stores) == 2);
        assertEquals("早安包子铺", text(stores.getAdapter().getView(2, null, stores), R.id.tv_store_name));

        assertEquals("120", text(tap(3).getWindow().getDecorView(), R.id.tv_point));
    }

    @Test
    public void anExpiredLoginShowsNoFigures() {
        openMine("expired");
        waitForToast("登录已失效");
        // With the expired token the figures request is refused, so the grid stays empty after the
        // toast.
        assertEquals(0, grid.getAdapter().getCount());
    }
}
