/*
 * Runs RegisterActivity's three steps against the test server: phone, captcha and password; a
 * profile with three photos; then the contract, the business circle and the checking screen.
 * stepOne fills the first step with the captcha the server recorded for the phone and waits for
 * the second panel. Photos go in through the slot's popup menu: pickFromGallery returns a file Uri
 * as the gallery result, takePhoto writes a JPEG to the camera intent's output Uri before
 * returning success, and cancelPhoto returns a cancel. MediaScan is registered under the media
 * store's authority to answer the file scan Android runs on that Uri.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/** Registering (captcha, step one, profile with photos), the contract pages and the circle. */
public class RegisterTest extends AppTest {

    /** A small JPEG file, as the camera or the gallery would leave it. */
    static File jpeg(String name) {
        try {
            // A 40 by 30 RGB image with one pixel set is enough for ImageIO to write a valid JPEG.
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            img.setRGB(5, 5, 0x2E9E6B);
            // Written under the app's cache dir, so the app can read it back through a file Uri.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
            ImageIO.write(img, "jpg", f);
            return f;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static View menuButton(int id) {
        // The photo menu is a PopupWindow, so its buttons are looked up in the latest popup's
        // content view and not in the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Taps the photo slot, then 相册 in its menu, and hands back the picked file. */
    static void pickFromGallery(Activity screen, int slot, File picture) {
        click(screen.getWindow().getDecorView(), slot);
        menuButton(R.id.btn_web_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Answers the pick request as a gallery would, with the file's Uri as the result data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * The media store's file scan, which Android runs on a camera intent's file Uri for apps that
     * target an SDK below 30; it hands the same file back.
     */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Builds a file Uri from the path passed as arg, so the scan result names the same
            // file the camera was told to write.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /** Taps the photo slot, then 拍照, and writes the shot where the camera was told to. */
    static void takePhoto(Activity screen, int slot) {
        // Registered before the tap, so it is in place whenever the camera path triggers the media
        // scan.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        click(screen.getWindow().getDecorView(), slot);
        menuButton(R.id.btn_web_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Nothing writes the photo by itself; a fresh JPEG is renamed onto the requested output
        // path, and a failed rename means that path could not be written.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(jpeg("shot").renameTo(new File(out.getPath())));
        // The result carries no data, so the app must read the photo from the Uri it passed in
        // EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** Taps the photo slot, then 拍照, and backs out of the camera without a shot. */
    static void cancelPhoto(Activity screen, int slot) {
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        click(screen.getWindow().getDecorView(), slot);
        menuButton(R.id.btn_web_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled shot leaves no file at the output path, so the slot stays empty.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
    }

    /** A picture the photo slots refuse (neither png nor jpg). */
    static File gif() {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.gif");
        try {
            // The file holds only a GIF header, which the photo slots refuse.
            java.nio.file.Files.write(f.toPath(), "GIF89a".getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    private static RegisterActivity stepOne(String phone) {
        RegisterActivity register = start(RegisterActivity.class);
        View root = register.getWindow().getDecorView();
        type(root, R.id.et_phone, phone);
        click(root, R.id.btn_captcha);
        waitForToast("发送成功");
        // The captcha button is disabled after a successful send, unlike after the refusal in the
        // other test.
        assertFalse(root.findViewById(R.id.btn_captcha).isEnabled());
        // The code is read back from the server's record for this phone, so no captcha value is
        // written into the test.
        type(root, R.id.et_captcha, server.lastCaptcha(phone));
        type(root, R.id.et_password, "abc12345");
        clickText(root, "下一步");
        // The second panel shows only once the server accepts the captcha and password.
        waitFor(() -> root.findViewById(R.id.ll_second).getVisibility() == View.VISIBLE);
        return register;
    }

    @Test
    public void registerWithPhotosThenContractCircleAndCheckingScreen() {
        locate(116.33, 39.97);
        RegisterActivity register = stepOne("13900000099");
        View root = register.getWindow().getDecorView();
        takePhoto(register, R.id.btn_logo);
        pickFromGallery(register, R.id.btn_front, jpeg("front"));
        pickFromGallery(register, R.id.btn_reverse, jpeg("reverse"));
        type(root, R.id.et_truename, "赵师傅");
        type(root, R.id.et_address, "北京市海淀区知春路1号");
        clickText(root, "注册");

        waitFor(() -> root.findViewById(R.id.ll_third).getVisibility() == View.VISIBLE);
        // The server gives the new steward id 6, which is also saved as the logged-in user id.
        Map<String, Object> st = server.steward("6");
        assertEquals("13900000099", st.get("phone"));
        assertEquals("abc12345", st.get("password"));
        assertEquals("赵师傅", st.get("name"));
        // A fresh registration is stored with check state 3, and the flow ends on the checking
        // screen.
        assertEquals("3", st.get("check_state"));
        for (String photo : new String[] {"logo", "front", "reverse"}) {
            // Each photo is stored as a .jpg path, the camera shot included.
            assertTrue(String.valueOf(st.get(photo)).endsWith(".jpg"));
        }
        assertEquals("6", new LoginManager(register).getUserId());

        clickText(root, "签订合同");
        Activity contract = next(register);
        assertTrue(contract instanceof ContractActivity);
        clickText(contract.getWindow().getDecorView(), "下一页");
        assertTrue(next(contract) instanceof ContractTwoActivity);

        clickText(root, "添加商圈");
        // The result request is peeked, not consumed, so next can still start the chooser and the
        // request can be answered later with the chooser's result code.
        Intent circleIntent = shadowOf(register).peekNextStartedActivityForResult().intent;
        ChooseDistrictActivity chooser = (ChooseDistrictActivity) next(register);
        ChooseCircleTest.waitForRows(ChooseCircleTest.list(chooser, R.id.address_street_listview), "中关村街道", "学院路街道");
        ChooseCircleTest.chooseStreet(chooser, 0, true);
        waitForToast("设置成功");
        assertEquals("1010101", server.steward("6").get("communityid"));
        // Passing the chooser's result back to the register screen is what hides the add-circle
        // button.
        shadowOf(register).receiveResult(circleIntent, shadowOf(chooser).getResultCode(), null);
        assertEquals(View.GONE, root.findViewById(R.id.btn_add_circle).getVisibility());

        clickText(root, "进入首页");
        Activity checking = next(register);
        assertTrue(checking instanceof CheckingActivity);
        assertEquals(View.VISIBLE, checking.findViewById(R.id.tv_checking).getVisibility());
        assertEquals(View.GONE, checking.findViewById(R.id.ll_checking_second).getVisibility());
        // Going to the checking screen finishes the register screen, so back does not return to
        // it.
        assertTrue(register.isFinishing());
    }

    @Test
    public void registeredPhoneAndWrongCaptchaAreRefused() {
        RegisterActivity register = start(RegisterActivity.class);
        View root = register.getWindow().getDecorView();
        type(root, R.id.et_phone, "13800000001");
        click(root, R.id.btn_captcha);
        waitForToast("该手机号已注册");
        assertTrue(root.findViewById(R.id.btn_captcha).isEnabled());

        type(root, R.id.et_phone, "13900000098");
        click(root, R.id.btn_captcha);
        waitForToast("发送成功");
        String right = server.lastCaptcha("13900000098");
        // Types a six-digit code that always differs from the one sent, whatever that code is.
        type(root, R.id.et_captcha, right.equals("000000") ? "111111" : "000000");
        type(root, R.id.et_password, "abc12345");
        clickText(root, "下一步");
        waitForToast("验证码错误");
        assertEquals(View.GONE, root.findViewById(R.id.ll_second).getVisibility());

        type(root, R.id.et_password, "abc");
        clickText(root, "下一步");
        // The password length check runs on the screen and shows its toast without any server
        // call.
        assertEquals("请输入六位以上的密码", toast());
    }

    @Test
    public void profileWithoutPhotosOrNameIsNotSent() {
        RegisterActivity register = stepOne("13900000097");
        View root = register.getWindow().getDecorView();
        clickText(root, "注册");
        assertEquals("请选择头像", toast());
        takePhoto(register, R.id.btn_logo);
        pickFromGallery(register, R.id.btn_front, jpeg("front"));
        pickFromGallery(register, R.id.btn_reverse, jpeg("reverse"));
        clickText(root, "注册");
        assertEquals("请输入姓名", toast());
        settle();
        // Both refusals happen before any request, so no steward 6 exists and the profile panel
        // stays open.
        assertNull(server.steward("6"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_second).getVisibility());
    }

    @Test
    public void cancelledShotOrRefusedPictureLeavesTheSlotEmpty() {
        RegisterActivity register = stepOne("13900000095");
        View root = register.getWindow().getDecorView();
        cancelPhoto(register, R.id.btn_logo);
        clickText(root, "注册");
        assertEquals("请选择头像", toast());
        pickFromGallery(register, R.id.btn_logo, gif());
        // The refused gif leaves the slot empty, so the next register tap still asks for an
        // avatar.
        assertEquals("上传的图片仅支持png或jpg格式", toast());
        clickText(root, "注册");
        assertEquals("请选择头像", toast());
    }
}
