/*
 * Drives CheckingActivity for stewards whose profile is under review or was refused, logging in
 * through the login screen each time. In the under-review case the test loads the orders list,
 * adds a business circle through ChooseDistrictActivity and exits through the confirmation dialog.
 * In the refused case it shows the reason and re-submits the profile through
 * SubmitProfileActivity, checking the validation toasts one missing field at a time. Results from
 * child screens are handed back with receiveResult, using the started intent peeked beforehand and
 * the child's result code.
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
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checking screen (review state, orders, re-submitting the profile, circle, exit). */
public class CheckingTest extends AppTest {

    /**
     * Logs in with the shared password and casts the next activity to CheckingActivity. The phone
     * must therefore belong to a steward that the login routes to the checking screen; any other
     * phone fails with a ClassCastException.
     */
    private static CheckingActivity logInAs(String phone) {
        LoginActivity login = start(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.et_phone, phone);
        type(login.getWindow().getDecorView(), R.id.et_password, "123456");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        return (CheckingActivity) next(login);
    }

    @Test
    public void underReviewShowsOrdersAddsTheCircleAndExits() {
        locate(116.33, 39.97);
        server.placeOrders("1", 1);
        CheckingActivity checking = logInAs("13800000002");
        View root = checking.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_checking).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_checking_first).getVisibility());
        ListView orders = (ListView) root.findViewById(R.id.listView);
        // The orders arrive after the screen opens, so the test polls until the adapter holds ten
        // rows before reading any of them.
        waitFor(() -> orders.getAdapter().getCount() == 10);
        assertEquals("知春里小区", text(orders.getAdapter().getView(0, null, orders), R.id.tv_housername));
        View row = orders.getAdapter().getView(1, null, orders);
        assertEquals("中关村小区", text(row, R.id.tv_housername));
        assertEquals("早安包子铺", text(row, R.id.tv_shopsname));

        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_checking_second).getVisibility());
        clickText(root, "添加商圈");
        // The intent is peeked before next() so it can later be passed to receiveResult as the
        // request that the chooser's result answers.
        Intent circleIntent = shadowOf(checking).peekNextStartedActivityForResult().intent;
        assertEquals("add", circleIntent.getStringExtra("for"));
        // With no admit extra the chooser runs in add mode; choosing street row 1 must then store
        // community 1010102 for steward 2.
        assertFalse(circleIntent.hasExtra("admit"));
        ChooseDistrictActivity chooser = (ChooseDistrictActivity) next(checking);
        ChooseCircleTest.waitForRows(ChooseCircleTest.list(chooser, R.id.address_street_listview), "中关村街道", "学院路街道");
        ChooseCircleTest.chooseStreet(chooser, 1, true);
        waitForToast("设置成功");
        assertEquals("1010102", server.steward("2").get("communityid"));
        // The chooser's result code is fed back without data, and the second-step layout hides
        // only once this result arrives.
        shadowOf(checking).receiveResult(circleIntent, shadowOf(chooser).getResultCode(), null);
        assertEquals(View.GONE, root.findViewById(R.id.ll_checking_second).getVisibility());

        clickText(root, "退出登录");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button comes first: cancelling the exit keeps the saved user id, which
        // shows that only the positive button clears the login.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("2", new LoginManager(checking).getUserId());
        clickText(root, "退出登录");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts LoginActivity, finishes this screen and clears the stored user id, all
        // three checked in turn.
        assertTrue(next(checking) instanceof LoginActivity);
        assertTrue(checking.isFinishing());
        assertNull(new LoginManager(checking).getUserId());
    }

    @Test
    public void failedReviewShowsTheReasonAndTheProfileIsSentAgain() {
        CheckingActivity checking = logInAs("13800000003");
        View root = checking.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_checking_first).getVisibility());
        assertEquals("身份证照片不清晰，请重新上传", text(root, R.id.tv_failed_reason));
        assertEquals(View.GONE, root.findViewById(R.id.tv_checking).getVisibility());

        clickText(root, "重新提交");
        Intent submitIntent = shadowOf(checking).peekNextStartedActivityForResult().intent;
        Activity submit = next(checking);
        assertTrue(submit instanceof SubmitProfileActivity);
        View form = submit.getWindow().getDecorView();
        // Submitting the empty form stops at the first check, the avatar, so that is the toast
        // shown.
        clickText(form, "提交");
        assertEquals("请选择头像", toast());

        // The three pictures come from gallery, camera and gallery, which covers both pick paths.
        // The name is typed but the address is not, so the next toast names the address.
        RegisterTest.pickFromGallery(submit, R.id.btn_logo, RegisterTest.jpeg("logo"));
        RegisterTest.takePhoto(submit, R.id.btn_front);
        RegisterTest.pickFromGallery(submit, R.id.btn_reverse, RegisterTest.jpeg("reverse"));
        type(form, R.id.et_truename, "王二师傅");
        clickText(form, "提交");
        assertEquals("请输入地址", toast());
        type(form, R.id.et_address, "北京市海淀区学院路22号");
        clickText(form, "提交");

        waitFor(submit::isFinishing);
        // After a successful submit, the server's steward record has check_state 3, the new name
        // and an empty refusal reason.
        assertEquals("3", server.steward("3").get("check_state"));
        assertEquals("王二师傅", server.steward("3").get("name"));
        assertEquals("", server.steward("3").get("check_state_content"));
        // Handing the result back switches the screen from the refusal view to the under-review
        // text.
        shadowOf(checking).receiveResult(submitIntent, shadowOf(submit).getResultCode(), null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_checking).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_checking_first).getVisibility());
    }

    @Test
    public void cancelledShotOrRefusedPictureLeavesTheProfileSlotEmpty() {
        CheckingActivity checking = logInAs("13800000003");
        clickText(checking.getWindow().getDecorView(), "重新提交");
        Activity submit = next(checking);
        View form = submit.getWindow().getDecorView();
        // A cancelled camera shot and then a GIF from the gallery both leave the avatar unset, so
        // each submit still stops at the avatar check.
        RegisterTest.cancelPhoto(submit, R.id.btn_logo);
        clickText(form, "提交");
        assertEquals("请选择头像", toast());
        RegisterTest.pickFromGallery(submit, R.id.btn_logo, RegisterTest.gif());
        clickText(form, "提交");
        assertEquals("请选择头像", toast());
    }
}
