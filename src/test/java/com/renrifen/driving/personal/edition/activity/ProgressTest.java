/*
 * Checks the study-stage screen and the training-progress list, both opened from the My tab. The
 * first test prepares its data through api.state() and direct API calls: it registers a trainee,
 * then books, pays for, finishes and marks one lesson before opening the screens. It then checks
 * the stage icons, the hours trained, the item rows and the video that opens. The second test
 * opens the stage screen for two registration ids, one with five stages done and one the server
 * refuses. stagesOf builds the intent, icon reads a drawable's resource id, and postOk fails the
 * test on any nonzero ret.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.model.ClassSignInfo;
import com.renrifen.driving.personal.edition.model.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The study stages and the training progress from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest extends AppTestBase {

    @Test
    public void myTabShowsStagesHoursAndItemVideos() throws Exception {
        String tel = "13500090022";
        splash();
        // The trainee is seeded with a balance of 1000 before the register, book and pay calls
        // that follow.
        api.state().seedTrainee(tel, 1000);
        postOk("trainRegister", "classId=1&tel=" + tel + "&realName=赵进度&identity=440301199001011111");
        login(tel);
        // a lesson of 20:00-22:00, paid, trained; the coach marks 倒车入库 as mastered
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 333);
        // The same yyyy-MM-dd string is sent as trainDate and later expected in the row's time
        // label.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // The new reservation's id, read from data.id, is what payBill, finishTraining and
        // markTestItem all address.
        int order = postOk("insertReservation", "subject=6&coachId=1&trainDate=" + date + "&beginTime=20:00&endTime=22:00")
                .getJSONObject("data").getIntValue("id");
        postOk("payBill", "reservation2Id=" + order);
        api.state().finishTraining(order);
        api.state().markTestItem(order, 1, 3);

        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_my);
        click(main, R.id.rl_study_progress);
        final MyStudyProgressActivity study = next(main, MyStudyProgressActivity.class);
        assertEquals("赵进度", text(study, R.id.tv_name));
        // The stage times fill in asynchronously, so the test waits for the first one.
        waitFor(() -> text(study, R.id.tv_time_0).length() > 0);
        // 报名 done today, and it is the stage now
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(study, R.id.tv_time_0));
        assertEquals(R.drawable.icon_progress_now, icon(study, R.id.iv_0));
        assertEquals("请尽快缴纳学费", text(study, R.id.tv_future_1));
        // The next stage shows a hint and the future icon.
        assertEquals(R.drawable.icon_progress_future, icon(study, R.id.iv_1));

        click(main, R.id.rl_train_progress);
        final MyTrainingProgressActivity training = next(main, MyTrainingProgressActivity.class);
        final ListView list = (ListView) training.findViewById(R.id.list_view);
        // Both the adapter and the total label are loaded asynchronously, so the test waits for
        // both.
        waitFor(() -> list.getAdapter() != null && text(training, R.id.tv_total_training_time).length() > 0);
        // The single lesson ran from 20:00 to 22:00, which gives the 2 hours shown.
        assertEquals("共计完成练车:2小时", text(training, R.id.tv_total_training_time));
        // Ten items are listed, and only the marked first one shows a status; the second row hides
        // its status view.
        assertEquals(10, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("完全掌握", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("练车时间:" + date, ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status).getVisibility());
        // Clicking the first row starts VideoPlayActivity, with the item's VideoInfo passed in the
        // "videoInfo" extra.
        list.performItemClick(first, 0, 0);
        Intent video = shadowOf(training).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("倒车入库", ((VideoInfo) video.getSerializableExtra("videoInfo")).getTitle());
    }

    @Test
    public void anotherTraineesStagesAndAnUnknownOne() throws Exception {
        splash();
        // 李小红 of a class's sign-up list: five stages done, the fifth is where she is now
        final MyStudyProgressActivity study = stagesOf(801);
        // The fifth stage, tv_time_4, is the last one filled, so the test waits on it.
        waitFor(() -> text(study, R.id.tv_time_4).length() > 0);
        assertEquals(R.drawable.icon_progress_now, icon(study, R.id.iv_4));
        assertEquals(R.drawable.icon_progress_past, icon(study, R.id.iv_3));
        assertEquals("考前请熟悉考场路线", text(study, R.id.tv_future_5));
        // The current stage's own hint is INVISIBLE, while the following stage's hint is shown.
        assertEquals(View.INVISIBLE, study.findViewById(R.id.tv_future_4).getVisibility());

        final MyStudyProgressActivity none = stagesOf(999999); // refused: nothing filled in
        // For the refused id the test waits for the loading dialog to close, then checks that
        // every field stays empty and the first icon stays in its future state.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(none, R.id.tv_time_0));
        assertEquals(R.drawable.icon_progress_future, icon(none, R.id.iv_0));
    }

    /**
     * Only the id of the ClassSignInfo is set, and it is passed in the "classSignInfo" extra.
     */
    private static MyStudyProgressActivity stagesOf(int registrationId) {
        ClassSignInfo info = new ClassSignInfo();
        info.setId(registrationId);
        return start(MyStudyProgressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyStudyProgressActivity.class).putExtra("classSignInfo", info));
    }

    private static int icon(android.app.Activity a, int id) {
        // Robolectric records which resource a drawable was created from, so icons can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A call of the app's API made earlier, outside the screens under test. */
    private static JSONObject postOk(String path, String form) throws Exception {
        // The current token is appended to every form, and the whole reply is used as the failure
        // message when ret is not 0.
        JSONObject reply = post(path, form + "&access_token=" + BaseApplication.TOKEN);
        assertEquals(reply.toJSONString(), 0, reply.getIntValue("ret"));
        return reply;
    }
}
