/*
 * Checks login through LoginActivity. The seeded steward's phone and password open MainActivity
 * and save that steward's id and token through LoginManager. A wrong password shows the refusal
 * toast, starts nothing and saves no id.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;

/** Login, and a wrong password refused. */
public class LoginTest extends AppTest {

    @Test
    public void loginOpensTheMainScreenWithTheOrders() {
        LoginActivity login = start(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.et_phone, "13800000001");
        type(login.getWindow().getDecorView(), R.id.et_password, "123456");
        click(login.getWindow().getDecorView(), R.id.btn_login);

        Activity main = next(login);
        assertTrue(main instanceof MainActivity);
        assertEquals("1", new LoginManager(main).getUserId());
        // The saved token must be the one the server issued for steward 1.
        assertEquals("tk1a9f3c", new LoginManager(main).getToken());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = start(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.et_phone, "13800000001");
        type(login.getWindow().getDecorView(), R.id.et_password, "654321");
        click(login.getWindow().getDecorView(), R.id.btn_login);

        waitForToast("手机号或密码错误");
        // No screen is started and no user id is stored, so a refused login leaves no partial
        // session behind.
        assertNull(started(login));
        assertNull(new LoginManager(login).getUserId());
    }
}
