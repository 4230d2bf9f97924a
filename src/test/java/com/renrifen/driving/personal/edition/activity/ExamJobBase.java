package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Screen helpers of the exam job tests (question screens, dialogs and buttons without ids). */
public abstract class ExamJobBase extends AppTestBase {

    /** The main screen with the Subject tab open. */
    protected static MainActivity subjectTab() throws Exception {
        splash();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_ks);
        return main;
    }

    /** Taps the option at pos of the question shown (the row's own click, as a finger would). */
    protected static void choose(Activity a, int pos) {
        ListView list = (ListView) a.findViewById(R.id.activity_practice_answer);
        list.getAdapter().getView(pos, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The option row at pos as the list now draws it. */
    protected static TextView option(Activity a, int pos) {
        ListView list = (ListView) a.findViewById(R.id.activity_practice_answer);
        return (TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.item_answer_choose);
    }

    /** The latest dialog's root view. */
    protected static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

}
