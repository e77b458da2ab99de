package com.renlarex.steward;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renlarex.steward.fragment.SettingFragment;
import com.renlarex.steward.receiver.UpdateReceiver;
import com.renlarex.steward.utils.CommonUtil;
import com.renlarex.steward.utils.FileUtils;
import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The settings page — personal info, password, feedback, about, update and logout. */
public class SettingsTest extends AppTest {
	private MainActivity main;

	@Test
	public void personalInfoAndAboutShowTheStewardAndTheVersion() {
		openSettings();
		click(main.getWindow().getDecorView(), R.id.rl_personal_info);
		Activity info = next(main);
		assertEquals("张师傅", text(info.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("1", text(info.getWindow().getDecorView(), R.id.tv_id));

		click(main.getWindow().getDecorView(), R.id.rl_about);
		Activity about = next(main);
		assertTrue(about instanceof AboutActivity);
		assertEquals("V1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
	}

	@Test
	public void passwordChangesOnlyWithTheRightOldOne() {
		openSettings();
		click(main.getWindow().getDecorView(), R.id.rl_modify_password);
		Activity pwd = next(main);
		View root = pwd.getWindow().getDecorView();

		type(root, R.id.et_old, "12345");
		type(root, R.id.et_new, "abcdef");
		clickText(root, "确定");
		assertEquals("请输入六位以上的密码", toast());

		type(root, R.id.et_old, "654321");
		clickText(root, "确定");
		waitForToast("原密码错误");
		assertFalse(pwd.isFinishing());
		assertEquals("123456", server.steward("1").get("password"));

		type(root, R.id.et_old, "123456");
		clickText(root, "确定");
		waitForToast("修改成功");
		assertTrue(pwd.isFinishing());
		assertEquals("abcdef", server.steward("1").get("password"));
	}

	@Test
	public void feedbackIsStoredAndBadInputRefused() {
		openSettings();
		click(main.getWindow().getDecorView(), R.id.rl_feedback);
		Activity feedback = next(main);
		View root = feedback.getWindow().getDecorView();

		clickText(root, "提交");
		assertEquals(feedback.getString(R.string.feedback_no_content), toast());

		type(root, R.id.et_content, "定位经常不准");
		type(root, R.id.et_contact, "abc");
		clickText(root, "提交");
		assertEquals(feedback.getString(R.string.feedback_contact_error), toast());
		settle();
		assertTrue(server.feedbacks().isEmpty());

		type(root, R.id.et_contact, "13800000001");
		clickText(root, "提交");
		waitForToast("提交成功");
		assertTrue(feedback.isFinishing());
		List<Map<String, Object>> stored = server.feedbacks();
		assertEquals(1, stored.size());
		assertEquals("1", stored.get(0).get("houserid"));
		assertEquals("定位经常不准", stored.get(0).get("content"));
		assertEquals("13800000001", stored.get(0).get("contact"));
	}

	@Test
	public void updateIsDownloadedAndOfferedForInstall() throws Exception {
		openSettings();
		click(main.getWindow().getDecorView(), R.id.rl_update);
		waitFor(() -> dialog("发现新版本") != null);
		AlertDialog dialog = dialog("发现新版本");
		assertTrue(shadowOf(dialog).getMessage().toString().contains("按货号搜索"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the receiver shows the download's progress notification before the download's reply is handled
		ShadowNotificationManager nm = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		for (int i = 0; i < 200 && nm.getNotification(UpdateReceiver.DOWNLOAD_PROGRESS) == null; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		Notification progress = nm.getNotification(UpdateReceiver.DOWNLOAD_PROGRESS);
		assertNotNull(progress);
		assertEquals(R.layout.item_update_download, progress.contentView.getLayoutId());

		waitFor(() -> nm.getNotification(1) != null);
		assertNull(nm.getNotification(UpdateReceiver.DOWNLOAD_PROGRESS));
		Intent install = shadowOf(nm.getNotification(1).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("steward-2.apk", apk.getName());
		assertArrayEquals("PK\u0003\u0004 steward stand-in apk".getBytes(StandardCharsets.ISO_8859_1),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aFailedDownloadKeepsTheBroadcastAndItsNoticeCanBeDismissed() {
		openSettings();
		Intent intent = new Intent("com.renlarex.esteward.updatereceiver"); // as the update dialog sends it
		intent.setPackage(main.getPackageName());
		intent.putExtra("path", "missing.apk");
		intent.putExtra("name", main.getString(R.string.app_name));
		main.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).get(0);
		assertTrue(shadowOf(receiver).wentAsync());

		ShadowNotificationManager nm = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> nm.getNotification(1) != null);
		assertEquals(0, nm.getNotification(1).flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
		ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
		assertTrue(result.getFuture().isDone());
	}

	@Test
	public void noUpdateIsOfferedToTheLatestVersion() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		openSettings();
		click(main.getWindow().getDecorView(), R.id.rl_update);
		waitForToast("已是最新版本");
		settle();
		assertNull(dialog("发现新版本"));
	}

	@Test
	public void logoutForgetsTheLoginAndTheOfflineFiles() {
		FileUtils.createFile(CommonUtil.orderOfflinePath);
		FileUtils.createFile(CommonUtil.pickUpOfflinePath);
		openSettings();

		click(main.getWindow().getDecorView(), R.id.btn_exit);
		dialog("退出").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertNull(started(main));
		assertEquals("1", new LoginManager(main).getUserId());

		click(main.getWindow().getDecorView(), R.id.btn_exit);
		AlertDialog dialog = dialog("退出");
		assertEquals("是否确认退出此账号?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(next(main) instanceof LoginActivity);
		assertTrue(main.isFinishing());
		assertNull(new LoginManager(main).getUserId());
		assertNull(new LoginManager(main).getToken());
		assertFalse(new File(CommonUtil.orderOfflinePath).exists());
		assertFalse(new File(CommonUtil.pickUpOfflinePath).exists());
	}

	/** The last dialog shown with the given title, or null. */
	private static AlertDialog dialog(String title) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	private void openSettings() {
		logIn();
		main = start(MainActivity.class);
		click(main.getWindow().getDecorView(), R.id.ll_menu_setting);
		waitFor(() -> main.getCurrentFragment() instanceof SettingFragment && main.findViewById(R.id.btn_exit) != null);
	}
}
