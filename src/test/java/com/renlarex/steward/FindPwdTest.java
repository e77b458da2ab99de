/*
 * Drives FindPwdActivity, opened from the login screen. The test requests a captcha for a phone,
 * types the code the server last issued together with a new password, and checks the password the
 * server stores. Refusals cover an unregistered phone, a wrong code and a password over sixteen
 * characters. A last test records the captcha button's countdown texts to show that two quick taps
 * start only one countdown.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Finding the password with a captcha. */
public class FindPwdTest extends AppTest {

    private static FindPwdActivity open() {
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.tv_find_pwd);
        return (FindPwdActivity) next(login);
    }

    @Test
    public void captchaResetsThePassword() {
        FindPwdActivity find = open();
        View root = find.getWindow().getDecorView();
        type(root, R.id.et_phone, "13800000001");
        click(root, R.id.btn_captcha);
        waitForToast("发送成功");
        // The captcha button stays disabled while the countdown runs after a successful send.
        assertFalse(root.findViewById(R.id.btn_captcha).isEnabled());
        type(root, R.id.et_captcha, server.lastCaptcha("13800000001"));
        type(root, R.id.et_password, "newpass88");
        clickText(root, "确定");

        waitForToast("密码已重置");
        assertTrue(find.isFinishing());
        assertEquals("newpass88", server.steward("1").get("password"));
    }

    @Test
    public void unknownPhoneAndWrongCaptchaAreRefused() {
        FindPwdActivity find = open();
        View root = find.getWindow().getDecorView();
        type(root, R.id.et_phone, "13900000096");
        click(root, R.id.btn_captcha);
        waitForToast("该手机号未注册");
        // A refused send leaves the button enabled, so no countdown started.
        assertTrue(root.findViewById(R.id.btn_captcha).isEnabled());

        type(root, R.id.et_phone, "13800000002");
        click(root, R.id.btn_captcha);
        waitForToast("发送成功");
        String right = server.lastCaptcha("13800000002");
        // Chooses a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(root, R.id.et_captcha, right.equals("000000") ? "111111" : "000000");
        type(root, R.id.et_password, "newpass88");
        clickText(root, "确定");
        waitForToast("验证码错误");
        assertFalse(find.isFinishing());
        assertEquals("123456", server.steward("2").get("password"));

        type(root, R.id.et_captcha, right);
        // Seventeen characters, one over the limit; the toast is read straight away with toast()
        // instead of being waited for.
        type(root, R.id.et_password, "12345678901234567");
        clickText(root, "确定");
        assertEquals("密码长度不能大于十六位", toast());
    }

    @Test
    public void twoQuickCaptchaTapsCountDownOnce() {
        FindPwdActivity find = open();
        View root = find.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        ((TextView) root.findViewById(R.id.btn_captcha)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        type(root, R.id.et_phone, "13800000001");
        click(root, R.id.btn_captcha);
        click(root, R.id.btn_captcha);
        waitFor(() -> shown.contains("88秒后重试"));
        // Waiting for 88 ensures a full tick has passed. Seeing 89 exactly once then shows that
        // the second tap started no second countdown.
        assertEquals(1, shown.stream().filter("89秒后重试"::equals).count());
    }
}
