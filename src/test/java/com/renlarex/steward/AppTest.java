package com.renlarex.steward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.server.StewardServer;
import com.renlarex.steward.utils.LoginManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one backend stand-in for the whole run (the app reads its address once),
 * reloaded from its seed data before each test, and helpers that run the main looper while the
 * network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StewardServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StewardServer.start(0);
            System.setProperty("steward.server", server.url());
        }
        server.reset();
    }

    /** Saves the seeded steward 1 (approved, with a circle) as logged in. */
    protected static void logIn() {
        UserBean user = new UserBean();
        user.setId("1");
        user.setToken("tk1a9f3c");
        user.setName("张师傅");
        user.setCheck_state("2");
        new LoginManager(RuntimeEnvironment.getApplication()).saveUserInfo(user);
    }

    /** Runs the main looper, with the replies of the network, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Waits with the main looper held until the server has done what the condition checks, and a
     * moment more: the app's reply to that request then waits on the looper, not yet seen.
     */
    protected static void waitForServer(BooleanSupplier condition) {
        try {
            for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
                Thread.sleep(20);
            }
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the network and the main looper settle for a moment. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the screen that the given one starts, and starts it as Android would. */
    protected static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent that the given screen started last, or null. */
    protected static Intent started(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static View view(Fragment fragment) {
        return fragment.getView();
    }

    /** Clicks the clickable view that shows the given text (for buttons that have no id). */
    protected static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    /** Gives the device a network location fix (what the AMap location stand-in reads). */
    protected static void locate(double longitude, double latitude) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Data rows of a list (its header and footer rows left out). */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A freshly bound view of data row i (0-based), its buttons wired as on screen. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i + 1, null, list);
    }

    /** Waits for the list dialog that follows a reply (the progress dialog comes before it). */
    protected static android.app.AlertDialog listDialog() {
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }
}
