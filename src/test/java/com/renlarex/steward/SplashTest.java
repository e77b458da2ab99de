/*
 * Checks where the splash activity sends the user and how the intro pages end. From a fresh state
 * the splash opens the intro. Once the first-use flag is off, it asks about the saved login: a
 * valid steward goes to the main screen, one under review goes to the checking screen, and an
 * expired token or a failed request goes to the login screen. The intro test pages through all
 * four pages before pressing its buttons.
 */
package com.renlarex.steward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.renlarex.steward.utils.LoginManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The splash screen's routes, and the intro pages. */
public class SplashTest extends AppTest {

    @Test
    public void firstUseOpensTheIntroAndLaterStartsOpenTheLoginScreen() {
        FlashActvity flash = start(FlashActvity.class);
        // The splash finishes itself, so it is not left under the intro.
        Activity intro = next(flash);
        assertTrue(intro instanceof FirstUseActivity);
        assertTrue(flash.isFinishing());

        // A second start in the same test skips the intro, so the first run left the first-use
        // flag off.
        Activity again = next(start(FlashActvity.class));
        assertTrue(again instanceof LoginActivity);
    }

    @Test
    public void savedLoginOpensTheMainScreenOrTheCheckingScreen() {
        // Without clearing the flag, the splash would open the intro and never check the login.
        new LoginManager(RuntimeEnvironment.getApplication()).saveFirstUse(false);
        logIn();
        assertTrue(next(start(FlashActvity.class)) instanceof MainActivity);

        ChooseCircleTest.saveLogin("3", "tk3c5d2e");
        Activity checking = next(start(FlashActvity.class));
        assertTrue(checking instanceof CheckingActivity);
        assertEquals("身份证照片不清晰，请重新上传", text(checking.getWindow().getDecorView(), R.id.tv_failed_reason));
    }

    @Test
    public void expiredLoginIsClearedAndOpensTheLoginScreen() {
        new LoginManager(RuntimeEnvironment.getApplication()).saveFirstUse(false);
        // The server does not accept this token, so the splash toasts that the login has expired
        // and removes the saved user id.
        ChooseCircleTest.saveLogin("1", "old-token");
        FlashActvity flash = start(FlashActvity.class);
        assertTrue(next(flash) instanceof LoginActivity);
        assertEquals("登录已失效", toast());
        assertNull(new LoginManager(flash).getUserId());
    }

    @Test
    public void failedStatusRequestGoesOnToTheLoginScreen() {
        new LoginManager(RuntimeEnvironment.getApplication()).saveFirstUse(false);
        logIn();
        CookieHandler before = CookieHandler.getDefault();
        // A default cookie handler that throws makes HttpURLConnection requests fail as if
        // offline; the finally block restores the old handler for later tests.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                throw new IOException("no network");
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            assertTrue(next(start(FlashActvity.class)) instanceof LoginActivity);
        } finally {
            CookieHandler.setDefault(before);
        }
    }

    @Test
    public void lastIntroPageOpensRegisterOrLogin() {
        FirstUseActivity intro = start(FirstUseActivity.class);
        assertFalse(new LoginManager(intro).isFirstUse());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.view_pager_main);
        assertEquals(4, pager.getAdapter().getCount());
        // Each page is set and settled in turn, so the pager builds the last page, which holds
        // both buttons.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            settle();
        }

        click(pager, R.id.btn_first_register);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Register leaves the intro open, while login below finishes it.
        assertFalse(intro.isFinishing());

        click(pager, R.id.btn_first_login);
        assertTrue(next(intro) instanceof LoginActivity);
        assertTrue(intro.isFinishing());
    }
}
