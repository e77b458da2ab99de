/*
 * Covers MainActivity's message page. Messages fetched from the server are stored through
 * MessageDBService, shown by InfoListAdapter behind a pull header, and opened in LoadWebActivity
 * as either a URL or inline HTML, which marks them read and clears the unread dot. Other tests
 * check the 50-row trim and a refetch triggered by broadcast, deletion by long press with its
 * confirmation, and the fall-back to stored messages when the server refuses the token. Each test
 * or openMessages sets controller and main, and the list and row helpers read them.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renlarex.steward.adapter.InfoListAdapter;
import com.renlarex.steward.bean.MessageListBean;
import com.renlarex.steward.bean.UserBean;
import com.renlarex.steward.fragment.MessageFragment;
import com.renlarex.steward.service.MessageDBService;
import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Messages fetched and stored, the unread dot, opened as web pages, deleted by a long press. */
public class MessagesTest extends AppTest {
	/**
	 * Kept so that tests can pause, resume, stop and destroy MainActivity; the menu's fetch runs
	 * again on resume.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Test
	public void messagesAreStoredShownAndOpenedAsPagesThatMarkThemRead() {
		openMessages();
		View dot = main.findViewById(R.id.message_push_point);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals("[新手指南, 平台公告]", titles(shown()));

		// "7": the page at clickoperation
		tapRow(1);
		// Row 1, just below the pull header at 0, opens the first message, which loads the
		// server's help page by URL.
		LoadWebActivity web = (LoadWebActivity) next(main);
		assertEquals("新手指南", text(web.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(server.url() + "/files/help.html",
				shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
		// Only the opened message changes its is_read from 1 to 2; the other stays at 1.
		assertEquals("2", stored().get(0).getIs_read());
		assertEquals("1", stored().get(1).getIs_read());

		// "1": content is the page itself
		tapRow(2);
		web = (LoadWebActivity) next(main);
		assertEquals("平台公告", text(web.getWindow().getDecorView(), R.id.tv_title));
		// This message is loaded as data with a base URL, so the check looks at the HTML passed in
		// rather than at a URL.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data
				.contains("端午节配送安排"));

		// back on the main screen the menu counts no unread message any more
		controller.pause().resume();
		// After the resume's fetch both stored messages read 2, so the dot hides.
		waitFor(() -> dot.getVisibility() != View.VISIBLE);
		assertEquals("[2, 2]", readFlags(stored()));
	}

	@Test
	public void aMessageWithoutATimeIsDrawnWithNone() {
		MessageListBean untimed = new MessageListBean();
		untimed.setId("9");
		untimed.setTitle("无时间");
		// The row for a message stored with addtime "0" must show an empty time label.
		untimed.setAddtime("0");
		List<MessageListBean> msgs = new ArrayList<MessageListBean>();
		msgs.add(untimed);
		new MessageDBService(RuntimeEnvironment.getApplication()).insertData(msgs);
		logIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		click(main.getWindow().getDecorView(), R.id.ll_menu_message);
		// Three rows are shown: the two from the server plus the one stored before login; row 3 is
		// that stored message.
		waitFor(() -> main.getCurrentFragment() instanceof MessageFragment && shown().size() == 3);
		assertEquals("", text(row(3), R.id.tv_message_time));
	}

	@Test
	public void moreThanFiftyNewMessagesAreAllStored() {
		server.postMessages("1", 55); // 57 new, none stored: the menu's fetch
		logIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The menu's fetch stores all 57 messages, even though the page later shows only 50.
		waitFor(() -> stored().size() == 57);
		click(main.getWindow().getDecorView(), R.id.ll_menu_message);
		waitFor(() -> main.getCurrentFragment() instanceof MessageFragment && shown().size() == 50); // trimmed

		server.postMessages("1", 60); // 60 more than the 50 stored, pushed to the message page
		// The broadcast with type 1 makes the page fetch again; it must then show all 60 stored
		// rows, beyond the earlier 50.
		main.sendBroadcast(new Intent(MessageFragment.NEW_MESSAGE_ACTION).putExtra("type", 1));
		waitFor(() -> shown().size() == 60);
		assertEquals(60, stored().size());
	}

	@Test
	public void longPressAsksThenDeletesTheMessageAndOpensNothing() {
		openMessages();

		longPressRow(1);
		// Answering no keeps both messages stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(2, stored().size());

		longPressRow(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除此消息吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The long press must not also count as a tap, so no web page is started.
		assertNull(started(main));
		assertEquals("[平台公告]", titles(shown()));
		assertEquals("[平台公告]", titles(stored()));

		// the next fetch (the menu's, on resume) does not bring it back
		controller.pause().resume();
		settle();
		assertEquals("[平台公告]", titles(stored()));

		// the last one too: the list empties
		longPressRow(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(started(main));
		assertEquals(0, stored().size());
		assertEquals(0, shown().size());
	}

	@Test
	public void storedMessagesAreShownWhenTheFetchFails() {
		// nothing stored yet and the server refuses: the empty picture
		UserBean stale = new UserBean();
		stale.setId("1");
		stale.setToken("expired");
		// A saved user whose token the server refuses, so the fetch fails while nothing is stored.
		new LoginManager(RuntimeEnvironment.getApplication()).saveUserInfo(stale);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		click(main.getWindow().getDecorView(), R.id.ll_menu_message);
		waitFor(() -> main.findViewById(R.id.no_data_image_layout) != null
				&& main.findViewById(R.id.no_data_image_layout).getVisibility() == View.VISIBLE);
		// With nothing fetched, the unread dot is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.message_push_point).getVisibility());
		controller.pause().stop().destroy();

		// stored once, then the server refuses: the stored ones
		openMessages();
		// Swapping in the refused token after a good fetch makes the next fetch fail. Switching to
		// home and back then reloads the page, which must show the stored messages and hide the
		// empty picture.
		new LoginManager(main).saveUserInfo(stale);
		click(main.getWindow().getDecorView(), R.id.ll_menu_home);
		settle();
		click(main.getWindow().getDecorView(), R.id.ll_menu_message);
		settle();
		assertEquals("[新手指南, 平台公告]", titles(shown()));
		assertEquals(View.GONE, main.findViewById(R.id.no_data_image_layout).getVisibility());
	}

	private void openMessages() {
		logIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		click(main.getWindow().getDecorView(), R.id.ll_menu_message);
		// Waits for both the switch to MessageFragment and the two server messages before any test
		// step runs.
		waitFor(() -> main.getCurrentFragment() instanceof MessageFragment && shown().size() == 2);
	}

	private ListView list() {
		return (ListView) view(main.getCurrentFragment()).findViewById(R.id.lv_info_list);
	}

	private List<MessageListBean> shown() {
		// Unwraps the HeaderViewListAdapter that the list uses for its pull header to reach the
		// InfoListAdapter's own data.
		return ((InfoListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter()).getData();
	}

	private static List<MessageListBean> stored() {
		return new MessageDBService(RuntimeEnvironment.getApplication()).getAllMsgs();
	}

	private static String titles(List<MessageListBean> msgs) {
		List<String> titles = new ArrayList<String>();
		for (MessageListBean m : msgs) {
			titles.add(m.getTitle());
		}
		return titles.toString();
	}

	private static String readFlags(List<MessageListBean> msgs) {
		List<String> flags = new ArrayList<String>();
		for (MessageListBean m : msgs) {
			flags.add(m.getIs_read());
		}
		return flags.toString();
	}

	/** The row at a list position (0 is the pull header), laid out. */
	private View row(int position) {
		View decor = main.getWindow().getDecorView();
		// Laying the decor out at 480 by 800 makes the list create child views, which getChildAt
		// needs.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		ListView lv = list();
		// getChildAt counts from the first visible position, so a position outside the laid-out
		// rows returns null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private void tapRow(int position) {
		list().performItemClick(row(position), position, position);
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private void longPressRow(int position) {
		View row = row(position);
		ListView lv = list();
		// Touches the middle of the row, in list coordinates taken from the row's laid-out bounds.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper by 1500 ms lets the long-press timeout pass while the finger
		// is down, so the list fires a long click instead of a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		long up = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
		// Idling after the release runs whatever the long click posted, so the latest dialog is
		// ready for the caller.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
