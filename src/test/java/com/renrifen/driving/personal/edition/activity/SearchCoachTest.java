/*
 * Tests choosing the coach to sign in with, either from the history of earlier coaches or by
 * scanning a coach code. It also checks that unknown codes, an empty keyword and an unknown phone
 * number are refused. A reservation with coach 4 three days ago is made through callAs so that the
 * history shows one coach. scan stands in for the scanner: it adds the read code to the scanner's
 * intent and hands a CaptureActivity built from that intent back to the search screen.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.karics.library.zxing.android.CaptureActivity;
import com.renrifen.driving.personal.edition.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The coach to sign in with from those signed in with before or a scanned coach code; unknown refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchCoachTest extends TimePlaceSteps {

    /** Taps the scan button; the scanner reads `code` and hands it back. */
    private static void scan(SearchCoachActivity search, String code) {
        click(search, R.id.iv_code);
        // The scan button's started intent is taken, and the code is added under "codedContent"
        // before the scanner is built from it.
        Intent intent = shadowOf(search).getNextStartedActivity();
        intent.putExtra("codedContent", code);
        back(search, Robolectric.buildActivity(CaptureActivity.class, intent).setup().get());
    }

    @Test
    public void coachFromHistoryOrScannedCodeUnknownRefused() throws Exception {
        splash();
        login("13500080010");
        callAs("13500080010", "insertReservation", "subject", "6", "trainDate", day(-3), "beginTime", "9",
                "endTime", "11", "coachId", "4", "isTrainingRegister", "2");
        SearchCoachActivity search = start(SearchCoachActivity.class);
        ListView history = (ListView) search.findViewById(R.id.lv_history_coach);
        // Waits until the history holds exactly the one coach booked above.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        row(history, 0).findViewById(R.id.tv_sign_in).performClick();
        assertEquals("陈静", text(next(search, SignInActivity.class), R.id.activity_order_detail_coach_name));
        scan(search, "C1005");
        // The code lookup is asynchronous; the test peeks so that next() can still take the
        // started screen.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("刘洋", text(next(search, SignInActivity.class), R.id.activity_order_detail_coach_name));

        // unknown ones, and an empty keyword, open nothing
        scan(search, "C9999");
        waitFor(() -> "未查询到该教练的信息".equals(toast()));
        click(search, R.id.btn_search);
        assertEquals("请输入查询关键字", toast());
        ((EditText) search.findViewById(R.id.et_tel_code)).setText("13812345678");
        click(search, R.id.btn_search);
        waitFor(() -> "未查询到教练".equals(toast()));
        // A failed phone search sets no adapter on the result list and starts no screen.
        assertNull(((ListView) search.findViewById(R.id.listView)).getAdapter());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
