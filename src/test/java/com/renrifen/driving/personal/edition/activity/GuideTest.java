/*
 * Runs the first-start path through the guide. Splash opens the guide, whose pager has three
 * pages. The test moves to the last page, taps its image and expects the main screen. A second
 * splash then skips the guide. The tappable helper looks through the pager's current child pages
 * for an img view that has a click listener.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide's pages; the last one opens the main screen and the guide is not shown again. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTestBase {

    @Test
    public void lastPageOpensMainAndGuideIsSeen() throws Exception {
        splash();
        GuideActivity guide = next(splashOpened, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNull("only the last page answers a tap", tappable(pager));

        // Index 2 is the last of the three pages, and idling lets the pager lay it out so tappable
        // can reach its image.
        pager.setCurrentItem(2);
        idleFor(500);
        tappable(pager).performClick();
        assertTrue(guide.isFinishing());
        next(guide, MainActivity.class);

        // the next start goes straight to the main screen
        BaseApplication.mCityInfo = null;
        splash();
        next(splashOpened, MainActivity.class);
    }

    /**
     * Returns the first attached page whose img has a click listener, or null if none has one;
     * only pages the pager currently holds as children are searched.
     */
    private static View tappable(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View img = pager.getChildAt(i).findViewById(R.id.img);
            if (img.hasOnClickListeners()) {
                return img;
            }
        }
        return null;
    }
}
