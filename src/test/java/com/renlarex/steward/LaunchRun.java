/*
 * Follows the app from FlashActvity through the intro pager and the login to the main screen, tap
 * by tap and without assertions. show lays each screen out at 480 by 800 and draws it into a
 * bitmap. It then writes a PNG named after the activity class under target/, prints the path and
 * returns the screen so that calls can be chained.
 */
package com.renlarex.steward;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start of the app: mvn -B test -Dtest=LaunchRun. With the backend stand-in running, it
 * launches FlashActvity as the launcher would and follows the app by taps, through the intro and
 * the login of a seeded steward, to the main screen with the orders. It prints each screen it
 * reaches and saves a screenshot of it under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun extends AppTest {

    @Test
    public void launch() {
        Activity flash = show(start(FlashActvity.class));
        Activity intro = next(flash);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.view_pager_main);
        // Jumps without animation to page index 3, the fourth page, where the test then clicks
        // btn_first_login; settle lets that page attach before it is drawn.
        pager.setCurrentItem(3, false);
        settle();
        show(intro);
        click(intro.getWindow().getDecorView(), R.id.btn_first_login);
        Activity login = show(next(intro));
        type(login.getWindow().getDecorView(), R.id.et_phone, "13800000001");
        type(login.getWindow().getDecorView(), R.id.et_password, "123456");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        Activity main = next(login);
        settle();
        show(main);
    }

    private static Activity show(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Exact measure and layout passes give the decor its 480 by 800 size; without them it has
        // no size and draw would produce an empty bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = screen.getClass().getSimpleName();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any write failure, such as a missing target/ directory, fails the run.
            throw new RuntimeException(e);
        }
        System.out.println("screen: " + name + " -> target/" + name + ".png");
        return screen;
    }
}
