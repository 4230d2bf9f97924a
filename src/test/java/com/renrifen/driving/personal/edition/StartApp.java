package com.renrifen.driving.personal.edition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renrifen.driving.personal.edition.activity.LoadingActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: runs the app under Robolectric against the API stand-in, from
 * LoadingActivity through the guide to the main screen (doing the downloads it queues, as the
 * device would) and its four tabs, printing each screen that opens and writing a PNG of it under target/. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    private int shots;

    @Test
    public void start() throws Exception {
        Activity screen = show(splash());
        Intent intent = splashOpened;
        while ((screen = follow(intent)) != null && !screen.getClass().getSimpleName().equals("MainActivity")) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
            if (pager != null) {
                // the guide: page to the last picture and tap it
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                idleFor(500);
                show(screen);
                pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.img).performClick();
            }
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // the device's download manager: the main screen's new tab icons are fetched and reported done
        waitForReplies();
        for (long id : queuedDownloads()) {
            completeDownload(id);
        }
        for (int tab : new int[] {R.id.ll_ks, R.id.ll_fx, R.id.ll_my, R.id.ll_yy}) {
            screen.findViewById(tab).performClick();
            idleFor(1000);
            waitFor(() -> true);
            show(screen);
        }
    }

    private Activity follow(Intent intent) throws Exception {
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(c, intent).setup().get();
        idleFor(1000);
        return show(next);
    }

    private Activity show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        String file = "target/screen-" + (++shots) + "-" + screen.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName() + " -> " + file);
        return screen;
    }
}
