/*
 * Exercises ChooseDistrictActivity and ChooseCommunity_AfterActivity. ChooseDistrictActivity turns
 * the device location into a city, lists that city's districts and streets, and stores the chosen
 * street as the steward's business circle after a yes/no dialog. ChooseCommunity_AfterActivity is
 * the city picker with a letter side bar. The static helpers here save a login, find a list, wait
 * for named rows, tap rows and answer the street dialog; CheckingTest reuses several of them. The
 * tests cover the located path, a picked city, refusing the dialog, an expired token, later
 * location fixes, a city with no districts and a picker opened offline.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.choosecommunity.SideBar;
import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the business circle (city from the location, city picker, district, street). */
public class ChooseCircleTest extends AppTest {

    /**
     * Saves only an id and a token, so a test can act as another steward or with a token the
     * server refuses.
     */
    static void saveLogin(String id, String token) {
        UserBean user = new UserBean();
        user.setId(id);
        user.setToken(token);
        new LoginManager(RuntimeEnvironment.getApplication()).saveUserInfo(user);
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Waits for the list to hold the given names, in order. */
    static void waitForRows(ListView list, String... names) {
        // Retries until the adapter exists, has exactly as many rows as there are names, and shows
        // each name at its position. A list with extra, missing or reordered rows keeps waiting.
        waitFor(() -> {
            if (list.getAdapter() == null || list.getAdapter().getCount() != names.length) {
                return false;
            }
            for (int i = 0; i < names.length; i++) {
                // Each row is read through whichever district, street or city label id it
                // contains, so one helper serves all three lists.
                if (!names[i].equals(text(list.getAdapter().getView(i, null, list), R.id.merchant_address_district_item_name,
                        R.id.merchant_address_street_item_name, R.id.tv_sort_name))) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Returns the text of the first listed id the row contains. When the row has none it returns
     * null, which never equals a name and so keeps waitForRows waiting.
     */
    private static String text(android.view.View row, int... ids) {
        for (int id : ids) {
            if (row.findViewById(id) != null) {
                return AppTest.text(row, id);
            }
        }
        return null;
    }

    static void tapRow(ListView list, int position) {
        // Builds the row view afresh from the adapter and passes the position as both the position
        // and the id to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the street at the position and answers the confirmation with 是 or 否. */
    static void chooseStreet(ChooseDistrictActivity chooser, int position, boolean yes) {
        tapRow(list(chooser, R.id.address_street_listview), position);
        // The latest alert dialog is taken to be the one the tap opened, so this must run straight
        // after the tap.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void locatedCityDistrictAndStreetSetTheCircle() {
        saveLogin("2", "tk2b7e4d");
        locate(116.33, 39.97);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDistrictActivity.class);
        // for=add is the same extra that CheckingActivity sends when it opens the chooser to add a
        // circle.
        intent.putExtra("for", "add");
        ChooseDistrictActivity chooser = start(ChooseDistrictActivity.class, intent);

        waitForRows(list(chooser, R.id.address_street_listview), "中关村街道", "学院路街道");
        assertEquals("北京", text(chooser.getWindow().getDecorView(), R.id.home_community_city));
        waitForRows(list(chooser, R.id.address_district_listview), "海淀区", "朝阳区");

        // Tapping the second district reloads the streets with that district's single street.
        // Choosing it must set is_community to 1 and communityid to 1010201.
        tapRow(list(chooser, R.id.address_district_listview), 1);
        waitForRows(list(chooser, R.id.address_street_listview), "望京街道");
        chooseStreet(chooser, 0, true);

        waitForToast("设置成功");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("1", server.steward("2").get("is_community"));
        assertEquals("1010201", server.steward("2").get("communityid"));
    }

    @Test
    public void cityPickerWithItsSideBarChangesTheCityAndUpdatesTheCircle() {
        logIn();
        // These coordinates put the chooser in 天津 with one street; the picker later switches it to
        // 北京.
        locate(117.2, 39.13);
        ChooseDistrictActivity chooser = start(ChooseDistrictActivity.class);
        waitForRows(list(chooser, R.id.address_street_listview), "劝业场街道");
        assertEquals("天津", text(chooser.getWindow().getDecorView(), R.id.home_community_city));

        click(chooser.getWindow().getDecorView(), R.id.home_community_changge_city);
        Intent pickIntent = shadowOf(chooser).peekNextStartedActivityForResult().intent;
        Activity picker = next(chooser);
        assertEquals("当前城市：天津", text(picker.getWindow().getDecorView(), R.id.dangqian_text));
        ListView cities = list(picker, R.id.country_lvcountry);
        waitForRows(cities, "北京", "重庆", "天津");

        // the side bar: a touch on the letter T shows it and selects the first city under T
        settle();
        SideBar bar = (SideBar) picker.findViewById(R.id.sidrbar);
        // Aims at the middle of slot 19 in SideBar.LETTERS by scaling the bar height by (19 + 0.5)
        // divided by the letter count; the test expects that slot to show T.
        float y = bar.getHeight() * (19.5f / SideBar.LETTERS.length);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("T", text(picker.getWindow().getDecorView(), R.id.dialog));
        settle();
        // Position 2 is 天津 in the list 北京, 重庆, 天津, the first city under T.
        assertEquals(2, cities.getSelectedItemPosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));

        tapRow(cities, 0);
        assertTrue(picker.isFinishing());
        // Unlike the circle chooser's result, the picked city comes back in the result intent, so
        // both the code and the intent are passed on.
        shadowOf(chooser).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("北京", text(chooser.getWindow().getDecorView(), R.id.home_community_city));
        waitForRows(list(chooser, R.id.address_street_listview), "中关村街道", "学院路街道");

        chooseStreet(chooser, 1, true);
        waitForToast("设置成功");
        assertEquals("1010102", server.steward("1").get("communityid"));
    }

    @Test
    public void noAnswerKeepsTheCircleAndAnExpiredLoginIsShown() {
        logIn();
        locate(116.33, 39.97);
        ChooseDistrictActivity chooser = start(ChooseDistrictActivity.class);
        waitForRows(list(chooser, R.id.address_street_listview), "中关村街道", "学院路街道");
        // Answering no leaves communityid at its earlier 1010101 and keeps the chooser open.
        chooseStreet(chooser, 1, false);
        settle();
        assertEquals("1010101", server.steward("1").get("communityid"));
        assertFalse(chooser.isFinishing());

        // A token the server rejects: the district list stays empty, a toast reports the expired
        // login and no other screen is started.
        saveLogin("1", "old-token");
        ChooseDistrictActivity expired = start(ChooseDistrictActivity.class);
        waitForToast("登录已失效");
        assertEquals(0, list(expired, R.id.address_district_listview).getAdapter().getCount());
        assertNull(shadowOf(expired).peekNextStartedActivity());
    }

    @Test
    public void laterFixesKeepTheChosenDistrictAndStopWithTheScreen() {
        logIn();
        locate(116.33, 39.97);
        // The activity is built through a controller rather than start() so the test can later
        // pause, stop and destroy it.
        ActivityController<ChooseDistrictActivity> controller = Robolectric.buildActivity(ChooseDistrictActivity.class).setup();
        ChooseDistrictActivity chooser = controller.get();
        waitForRows(list(chooser, R.id.address_street_listview), "中关村街道", "学院路街道");
        tapRow(list(chooser, R.id.address_district_listview), 1);
        waitForRows(list(chooser, R.id.address_street_listview), "望京街道");

        LocationManager lm = (LocationManager) chooser.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(117.2);
        fix.setLatitude(39.13);
        // The fix is stamped a minute ahead so that it is newer than the first. It points at 天津,
        // yet the city and the chosen district's streets must stay as they are.
        fix.setTime(System.currentTimeMillis() + 60000);
        shadowOf(lm).simulateLocation(fix);
        settle();
        assertEquals("北京", text(chooser.getWindow().getDecorView(), R.id.home_community_city));
        waitForRows(list(chooser, R.id.address_street_listview), "望京街道");

        controller.pause().stop().destroy();
        // After destroy no network-provider location requests remain, so the screen has stopped
        // listening.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void cityWithoutDistrictsShowsEmptyLists() {
        logIn();
        // These coordinates give 重庆, which has no districts. Both lists must end empty, and the
        // last dialog must be dismissed rather than left spinning.
        locate(106.55, 29.56);
        ChooseDistrictActivity chooser = start(ChooseDistrictActivity.class);
        waitFor(() -> "重庆".equals(text(chooser.getWindow().getDecorView(), R.id.home_community_city)));
        settle();
        assertEquals(0, list(chooser, R.id.address_district_listview).getAdapter().getCount());
        assertEquals(0, list(chooser, R.id.address_street_listview).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cityPickerWithoutANetworkShowsNoEndlessProgress() {
        logIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // setActiveNetworkInfo(null) makes the device appear offline, and every dialog shown must
        // already be dismissed.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCommunity_AfterActivity.class);
        start(ChooseCommunity_AfterActivity.class, intent.putExtra("cityname", "北京"));
        ShadowDialog.getShownDialogs().forEach(d -> assertFalse(d.isShowing()));
    }
}
