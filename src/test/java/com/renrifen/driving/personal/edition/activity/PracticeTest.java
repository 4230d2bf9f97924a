/*
 * Walks the question practice flow that starts from the Subject tab reached through subjectTab().
 * It covers answering, the "n/total" counter, the colours shown after a wrong answer, collecting a
 * question, and how the wrong and collected lists change afterwards. The local store behind
 * DaoSession is queried directly to check what practice saved. A separate test runs the first
 * question download with the server down.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.model.QuestionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Question practice from the Subject tab, wrong and collected questions. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest extends ExamJobBase {

    @Test
    public void practiceKeepsWrongAndCollectedQuestions() throws Exception {
        MainActivity main = subjectTab();
        click(main, R.id.ll_TiKu);
        final PracticeActivity practice = next(main, PracticeActivity.class);
        // The counter reads 1/100 only once all the questions have loaded, so the test waits for
        // it before touching an option.
        waitFor(() -> "1/100".equals(text(practice, R.id.activity_practice_count)));
        // The downloaded questions must also be stored locally as 100 QuestionInfo rows for
        // subject 1.
        assertEquals(100, DaoSession.getInstance(practice).queryArray("QuestionInfo", QuestionInfo.class, " subject = 1", null).size());

        choose(practice, 1); // B 12个月: right, on to the next one
        click(practice, R.id.practice_btn);
        // A right answer moves the counter on at once, and the next question is a true-or-false
        // one.
        assertEquals("2/100", text(practice, R.id.activity_practice_count));
        assertEquals("判", text(practice, R.id.activity_practice_type));
        choose(practice, 1); // 错: wrong, the answer is 对
        click(practice, R.id.practice_btn);
        // After a wrong answer the submit button is hidden, and the options show the result:
        // option 0, the right one, is green and option 1, the one chosen, is red.
        assertEquals(View.GONE, practice.findViewById(R.id.practice_btn).getVisibility());
        assertEquals(practice.getResources().getColor(R.color.green), option(practice, 0).getCurrentTextColor());
        assertEquals(practice.getResources().getColor(R.color.red), option(practice, 1).getCurrentTextColor());
        tapText(practice, "收藏");
        // Collecting stores exactly one CollectOrErrorInfo row with type 1 for question 1002, the
        // second question.
        assertEquals(1, DaoSession.getInstance(practice).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1 and question_id = 1002", null).size());
        tapText(practice, "返回");

        // the wrong question, answered right, is taken out (removeError is on by default)
        click(main, R.id.ll_ChuTi);
        MyWorryActivity worry = next(main, MyWorryActivity.class);
        // The wrong list counts the single question answered wrongly above.
        assertEquals("1题", text(worry, R.id.activity_my_wrong_all));
        tapText(worry, "全部错题");
        WorryPracticeActivity wrong = next(worry, WorryPracticeActivity.class);
        assertEquals("1/1", text(wrong, R.id.activity_practice_count));
        choose(wrong, 0);
        click(wrong, R.id.practice_btn);
        // Answering the only listed question correctly toasts that it was the last one and closes
        // the screen.
        assertEquals("已完成最后一题", toast());
        assertTrue(wrong.isFinishing());
        click(main, R.id.ll_ChuTi);
        // Reopening the wrong list shows the question was removed.
        assertEquals("0题", text(next(main, MyWorryActivity.class), R.id.activity_my_wrong_all));

        // the starred one stays collected
        click(main, R.id.ll_ShouCang);
        MyCollectActivity collect = next(main, MyCollectActivity.class);
        // The collected question is still counted although it was later answered right.
        assertEquals("1题", text(collect, R.id.activity_my_collect_all));
        tapText(collect, "全部收藏");
        CollectPracticeActivity collected = next(collect, CollectPracticeActivity.class);
        assertEquals("1/1", text(collected, R.id.activity_practice_count));
        assertEquals("判", text(collected, R.id.activity_practice_type));
    }

    /** The first open of a subject can't fetch its questions: the screen closes instead of staying empty. */
    @Test
    public void failedQuestionDownloadClosesTheScreen() throws Exception {
        MainActivity main = subjectTab();
        serverDown(() -> {
            click(main, R.id.ll_TiKu);
            final PracticeActivity practice = next(main, PracticeActivity.class);
            // The screen closes only after the failed request returns, so the test polls rather
            // than asserting at once.
            waitFor(() -> practice.isFinishing());
        });
    }

    @Test
    public void answerRulesAndKeepingWrongQuestions() throws Exception {
        MainActivity main = subjectTab();
        click(main, R.id.ll_ChuTi);
        MyWorryActivity worry = next(main, MyWorryActivity.class);
        tapText(worry, "全部错题");
        // With no wrong records, the list button only toasts and starts no screen.
        assertEquals("您还没有错题记录", toast());
        assertNull(shadowOf(worry).getNextStartedActivity());

        click(main, R.id.ll_TiKu);
        final PracticeActivity practice = next(main, PracticeActivity.class);
        waitFor(() -> "1/100".equals(text(practice, R.id.activity_practice_count)));
        // Submitting with nothing chosen must toast, keep the button visible and leave the counter
        // alone.
        click(practice, R.id.practice_btn); // nothing chosen
        assertEquals("您还没有选择答案", toast());
        assertEquals(View.VISIBLE, practice.findViewById(R.id.practice_btn).getVisibility());
        choose(practice, 0); // A 6个月: wrong
        click(practice, R.id.practice_btn);
        // A wrong answer does not advance the counter.
        assertEquals("1/100", text(practice, R.id.activity_practice_count));

        // with removal switched off, a wrong question answered right is kept
        click(worry, R.id.activity_my_worry_img);
        tapText(worry, "全部错题");
        WorryPracticeActivity wrong = next(worry, WorryPracticeActivity.class);
        // Option 1 is the right answer to this question, as the first test shows.
        choose(wrong, 1);
        click(wrong, R.id.practice_btn);
        assertTrue(wrong.isFinishing());
        click(main, R.id.ll_ChuTi);
        // With removal off, the question stays counted after a right answer.
        assertEquals("1题", text(next(main, MyWorryActivity.class), R.id.activity_my_wrong_all));
    }
}
