package com.renlarex.steward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.renlarex.steward.server.StewardServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start of the app: mvn -B test -Dtest=LaunchRun. Starts the backend stand-in, points the app
 * at it, launches FlashActvity as the launcher would and follows it to the main screen, printing
 * each screen and saving a screenshot of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {
    private static StewardServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StewardServer.start(0);
        System.setProperty("steward.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        ActivityController<FlashActvity> flash = Robolectric.buildActivity(FlashActvity.class).setup();
        Activity screen = show(flash.get());
        screen = follow(screen);                                   // FirstUseActivity
        screen.findViewById(R.id.btn_first_login) ;
        show(screen);
        screen = start(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.et_password)).setText("123456");
        screen.findViewById(R.id.btn_login).performClick();
        show(follow(screen));                                      // MainActivity with the orders
    }

    private Activity start(Class<? extends Activity> cls) {
        return show(Robolectric.buildActivity(cls).setup().get());
    }

    /** Runs the main looper, with the network's replies, until the app starts another screen. */
    private Activity follow(Activity from) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            android.content.Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null) {
                shadowOf(from).getNextStartedActivity();
                return show(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get());
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen after " + from.getClass().getSimpleName());
    }

    private Activity show(Activity screen) {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = screen.getClass().getSimpleName();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("screen: " + name + " -> target/" + name + ".png");
        return screen;
    }
}
