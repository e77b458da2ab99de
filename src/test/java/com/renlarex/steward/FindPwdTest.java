package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** Job 5: finding the password with a captcha. */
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
        assertTrue(root.findViewById(R.id.btn_captcha).isEnabled());

        type(root, R.id.et_phone, "13800000002");
        click(root, R.id.btn_captcha);
        waitForToast("发送成功");
        String right = server.lastCaptcha("13800000002");
        type(root, R.id.et_captcha, right.equals("000000") ? "111111" : "000000");
        type(root, R.id.et_password, "newpass88");
        clickText(root, "确定");
        waitForToast("验证码错误");
        assertFalse(find.isFinishing());
        assertEquals("123456", server.steward("2").get("password"));

        type(root, R.id.et_captcha, right);
        type(root, R.id.et_password, "12345678901234567");
        clickText(root, "确定");
        assertEquals("密码长度不能大于十六位", toast());
    }
}
