/*
 * Sends broadcasts shaped like the push SDK's to MyPushReceiver and checks what the app does with
 * each: reloading and ringing on the home page, posting a notification when the push's page is not
 * showing, passing a message on to the messages page, and sending the client id to the server.
 * payload wraps a JSON body in an action-10001 broadcast, where infortype 1 is a message, 2 a new
 * order and 3 a cancellation; action 10002 carries the client id. freshProcess resets the static
 * page flags the receiver consults and records every MediaPlayer the app creates.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.renlarex.steward.fragment.HomeFragment;
import com.renlarex.steward.fragment.MessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The Getui pushes: new and cancelled orders, messages, and the client id sent to the server. */
public class PushTest extends AppTest {
    /** The home page's players in the order it makes them: the new-order sound, then the cancel sound. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void freshProcess() {
        // the app's static "page is showing" flags start false in a new process
        HomeFragment.isRunning = false;
        MessageFragment.isRunning = false;
        // Gives every media source a 1000 ms duration and no preparation delay, so the players can
        // reach STARTED under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Players are appended in creation order, so indexes 0 and 1 rely on the home page making
        // the new-order player before the cancel one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** What the push SDK broadcasts to the app's receiver: int "action" and its extra. */
    private static Intent getui(int action) {
        Intent intent = new Intent();
        // An explicit component makes the broadcast go to this receiver alone.
        intent.setClassName(RuntimeEnvironment.getApplication().getPackageName(),
                "com.renlarex.steward.receiver.MyPushReceiver");
        return intent.putExtra("action", action);
    }

    private static void payload(String json) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                getui(10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
    }

    private ListView openHome() {
        logIn();
        MainActivity main = start(MainActivity.class);
        ListView list = view((HomeFragment) main.getCurrentFragment()).findViewById(R.id.lv_list_main);
        waitFor(() -> rows(list) == 2);
        return list;
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Returns the most recently posted notification, or null when none has been posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void aNewOrderPushReloadsTheHomeListAndRings() {
        ListView list = openHome();
        // The server gains one order before the push, so the reload shows three rows instead of
        // two.
        server.placeOrders("1", 1);
        payload("{\"infortype\":2,\"title\":\"新订单\"}");
        waitFor(() -> rows(list) == 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Home is showing, so the push refreshes it instead of posting a notification.
        assertNull(notification());
    }

    @Test
    public void aCancelPushReloadsTheShownTabAndRings() {
        ListView list = openHome();
        server.cancelOrder("2");
        payload("{\"infortype\":3,\"title\":\"订单撤销\"}");
        // Order 2 is cancelled on the server, so after the reload only order 1 is left.
        waitFor(() -> rows(list) == 1);
        assertEquals("PS20240617001", text(row(list, 0), R.id.tv_order_id));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void pushesBecomeNotificationsWhenTheirPageIsNotShown() {
        // No activity is started, so no page flag is set and every push in this test becomes a
        // notification.
        logIn();
        payload("{\"infortype\":2,\"title\":\"新订单\"}");
        waitFor(() -> notification() != null);
        assertEquals("来新订单了", shadowOf(notification()).getContentTitle());

        payload("{\"infortype\":3,\"title\":\"订单撤销\"}");
        // Each push posts a new notification, so the latest one is polled until its title changes.
        waitFor(() -> "撤销订单".equals(shadowOf(notification()).getContentTitle()));

        payload("{\"infortype\":1,\"title\":\"端午节配送安排\"}");
        waitFor(() -> "社区e管家".equals(shadowOf(notification()).getContentTitle()));
        assertEquals("端午节配送安排", shadowOf(notification()).getContentText());
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aMessagePushWhileTheMessagesShowIsPassedToThatPage() {
        logIn();
        MainActivity main = start(MainActivity.class);
        main.onMenuClick(3);
        waitFor(() -> MessageFragment.isRunning);
        payload("{\"infortype\":1,\"title\":\"端午节配送安排\"}");
        // The receiver passes the message on as a broadcast with MessageFragment's action, found
        // among everything the application sent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> MessageFragment.NEW_MESSAGE_ACTION.equals(i.getAction())));
        settle();
        assertNull(notification());
    }

    @Test
    public void theClientIdReachesTheServer() {
        logIn();
        RuntimeEnvironment.getApplication().sendBroadcast(getui(10002).putExtra("clientid", "0a1b2c3d4e5f"));
        waitFor(() -> "0a1b2c3d4e5f".equals(server.steward("1").get("clientid")));
        // The id is stored only on the logged-in steward's record.
        assertNull(server.steward("2").get("clientid"));
    }
}
