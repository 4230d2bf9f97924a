/*
 * Runs mock exams from the Subject tab and checks the countdown, the score dialog, the score sent
 * to the server and the wrong questions stored locally. startExam opens the simulation screen,
 * waits out its loading dialog and starts the paper. answer finds the shown question in the local
 * QuestionInfo table by its web content and taps options that are right or wrong according to its
 * stored answer list. The first test answers a 100-question paper with three wrong. The second
 * covers the login redirect, leaving before hand-in, running out of time and skipping questions.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.AnswerList;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.model.QuestionInfo;
import com.renrifen.driving.personal.edition.model.QuestionOpListInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The mock exam from the Subject tab, its countdown, hand-in, score and wrong questions. */
@RunWith(RobolectricTestRunner.class)
public class ExaminationTest extends ExamJobBase {

    @Test
    public void mockExamScoresAnswersAndSendsScore() throws Exception {
        String tel = "13500090020";
        splash();
        login(tel);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_ks);
        click(main, R.id.ll_KaoShi);
        final ExaminationActivity exam = startExam(main, "试题数量:100题");
        // Thirty seconds into a 45-minute countdown the clock shows 44:30, so it must start with
        // "44:".
        idleFor(30000);
        assertTrue(text(exam, R.id.activity_practice_time).startsWith("44:"));

        for (int i = 0; i < 100; i++) {
            answer(exam, i >= 97); // the last three wrong
        }
        // With one point per question, 97 right of 100 gives 97, the score both the dialog and the
        // server must show.
        assertEquals("错题3", text(exam, R.id.activity_examination_error_count));
        assertNotNull(findText(dialog(), "您的得分为97,恭喜您通过考试啦"));
        waitFor(() -> !api.state().scoresOf(tel).isEmpty());
        assertEquals(97, api.state().scoresOf(tel).get(0).getIntValue("scores"));
        assertEquals(1, api.state().scoresOf(tel).get(0).getIntValue("subjectId")); // 科目一
        // Each wrong answer is kept locally as a CollectOrErrorInfo row of type 2, so there is one
        // row per wrong question.
        assertEquals(3, DaoSession.getInstance(exam).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 2", null).size());
        tapText(dialog(), "确定");
        assertTrue(exam.isFinishing());
    }

    @Test
    public void leavingAndTimeOutRules() throws Exception {
        String tel = "13500090021";
        MainActivity main = subjectTab();
        // Before login, the exam entry opens LoginActivity instead of the simulation screen.
        click(main, R.id.ll_KaoShi); // logged out: the login screen instead
        next(main, LoginActivity.class);

        login(tel);
        click(main, R.id.activity_subject_four);
        tapSubjectFour(main);
        ExaminationActivity exam = startExam(main, "试题数量:50题");
        // Leaving before hand-in asks first; after 确定 the screen ends, and the later single score
        // shows this attempt sent none.
        tapText(exam, "返回"); // before hand-in: asked, and leaving sends nothing
        assertNotNull(findText(dialog(), "你本次考试还未交卷,确定退出吗?"));
        tapText(dialog(), "确定");
        assertTrue(exam.isFinishing());

        tapSubjectFour(main);
        exam = startExam(main, "试题数量:50题");
        for (int i = 0; i < 10; i++) {
            answer(exam, i < 2);
        }
        // Of 10 answered, 2 are wrong and 8 right, and the other 40 count as wrong; 8 right at 2
        // points each makes 16.
        idleFor(45 * 60 * 1000); // time is up: the 40 left count as wrong, 2 points each
        assertNotNull(startingWith(dialog(), "您的得分为16,很遗憾您没有及格"));
        waitFor(() -> !api.state().scoresOf(tel).isEmpty());
        // Only one score exists, because the abandoned attempt above sent nothing.
        assertEquals(1, api.state().scoresOf(tel).size());
        assertEquals(16, api.state().scoresOf(tel).get(0).getIntValue("scores"));
        assertEquals(4, api.state().scoresOf(tel).get(0).getIntValue("subjectId")); // 科目四

        // questions skipped with 下一题 are not right answers: only the last of 50 answered, right
        tapText(dialog(), "确定");
        tapSubjectFour(main);
        exam = startExam(main, "试题数量:50题");
        // 49 skips reach question 50; answering only that one right scores 2, so the skipped ones
        // earn nothing.
        for (int i = 0; i < 49; i++) {
            tapText(exam, "下一题");
        }
        answer(exam, false);
        assertNotNull(startingWith(dialog(), "您的得分为2,很遗憾您没有及格"));
        waitFor(() -> api.state().scoresOf(tel).size() == 2);
        assertEquals(2, api.state().scoresOf(tel).get(1).getIntValue("scores"));
    }

    /** 模拟考试 of the subject-four page (the later of the two on the Subject tab). */
    private static void tapSubjectFour(MainActivity main) {
        // Every view showing 模拟考试 is collected; the last belongs to the subject-four page, and its
        // parent is handed to tapText.
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "模拟考试", View.FIND_VIEWS_WITH_TEXT);
        tapText((View) found.get(found.size() - 1).getParent(), "模拟考试");
    }

    /** SimulationActivity (once its subject is known) -> 开始考试 -> the paper on screen. */
    private static ExaminationActivity startExam(Activity from, String count) throws Exception {
        SimulationActivity sim = next(from, SimulationActivity.class);
        assertEquals(count, text(sim, R.id.activity_simulation_count));
        // The simulation screen's loading dialog must close before 开始考试 is tapped.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tapText(sim, "开始考试");
        final ExaminationActivity exam = next(sim, ExaminationActivity.class);
        // A counter starting with "1/" shows that the first question is on screen.
        waitFor(() -> text(exam, R.id.activity_practice_count).startsWith("1/"));
        return exam;
    }

    /** Answers the question on screen, right or wrong, as its bank entry says, then 确定. */
    private static void answer(ExaminationActivity exam, boolean wrong) {
        // The question is identified by the HTML last loaded into the web view, matched against
        // each stored question's content; the last match wins.
        String content = shadowOf((WebView) exam.findViewById(R.id.activity_practice_content)).getLastLoadData().data;
        QuestionInfo q = null;
        for (QuestionInfo each : DaoSession.getInstance(exam).queryArray("QuestionInfo", QuestionInfo.class, null, null)) {
            q = each.getContent().equals(content) ? each : q;
        }
        String right = "";
        // right holds every correct label joined together, so labels X and Y give "XY", and each
        // option is tested by contains.
        for (AnswerList a : JSON.parseArray(q.getAnswerList(), AnswerList.class)) {
            right += a.getLabel();
        }
        List<String> labels = new ArrayList<>();
        // Type 3 questions offer only 对 and 错 in that order, so their labels are set here rather
        // than read from the option list.
        if (q.getType() == 3) {
            labels.add("对");
            labels.add("错");
        } else {
            for (QuestionOpListInfo o : JSON.parseArray(q.getQuestionOptionList(), QuestionOpListInfo.class)) {
                labels.add(o.getLabel());
            }
        }
        for (int i = 0; i < labels.size(); i++) {
            // For a right answer every correct label is tapped, which covers multi-answer
            // questions; for a wrong one only the first incorrect label is tapped, and then the
            // loop stops.
            if (wrong ? !right.contains(labels.get(i)) : right.contains(labels.get(i))) {
                choose(exam, i);
                if (wrong) {
                    break;
                }
            }
        }
        tapText(exam, "确定");
    }

    /** The first TextView whose text starts with the given text, or null (the score line goes on after it). */
    private static View startingWith(View v, String text) {
        // The check uses startsWith because the score line continues past the expected text.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        // Searches depth-first through the children; a view that is not a ViewGroup skips the loop
        // and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = startingWith(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
