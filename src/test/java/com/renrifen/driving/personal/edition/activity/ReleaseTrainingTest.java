/*
 * Tests publishing training plans from the booking tab: choosing time and fields, paying, viewing
 * and withdrawing a plan, a coach taking it, cancelling with a reason, commenting after training,
 * and the plan history. The private steps build on each other. openRelease logs in and opens the
 * release screen, publish fills it in and returns the pay screen, payFromBalance pays, and
 * openTakenPlan has coach 1 take the plan through api.state(). Balances are read from the server
 * state, not from the screens, and the plan id is passed between steps through the static
 * ReleaseTrainingActivity.mTrainingPlanId.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.model.DateInfo;
import com.renrifen.driving.personal.edition.model.ChooseTrainingFieldInfo;
import com.renrifen.driving.personal.edition.view.wheel.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Training plans published from the booking tab. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTrainingTest extends AppTestBase {

    /** Publish 7点-9点 at two fields, pay from the balance, see the fields, withdraw it: the money comes back. */
    @Test
    public void publishPayShowFieldsAndWithdraw() throws Exception {
        ReleaseTrainingActivity release = openRelease("13500120001", 1000);
        ReleasePayChooseActivity pay = publish(release);
        // Two hours at 120 per hour gives the total of 240.0.
        assertEquals("合计：¥240.0元", text(release, R.id.tv_total_price));
        // A balance of 1000 covers all 240, so 0.0 is left to pay by other means.
        waitFor(() -> text(pay, R.id.money).equals("￥0.0元"));
        ReleasedTrainingDetailActivity detail = payFromBalance(pay);
        // Paying from the balance takes 240 off: 1000 - 240 = 760.
        assertEquals(760, balance(), 0.001);
        waitFor(() -> text(detail, R.id.tv_training_money).equals("合计：¥240.0"));
        assertTrue(text(detail, R.id.tv_training_place).endsWith(" 2个场地"));
        // The detail lists at least one coach.
        assertTrue(count(detail, R.id.grid_coach) > 0);

        click(detail, R.id.tv_training_place);
        TrainingFieldListActivity fields = next(detail, TrainingFieldListActivity.class);
        waitFor(() -> count(fields, R.id.listView_field) == 2);

        click(detail, R.id.tv_cancel_release);
        // Confirms in the dialog that the withdraw button opens.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(detail::isFinishing);
        assertEquals("取消成功", toast());
        // Withdrawing refunds the full 240.
        assertEquals(1000, balance(), 0.001);
    }

    /** Missing time or field is refused by the screen; Alipay and WeChat stand-ins leave the plan unpaid. */
    @Test
    public void missingChoicesRefusedAndThirdPartyPayUnpaid() throws Exception {
        ReleaseTrainingActivity release = openRelease("13500120002", 100);
        // The release button checks the time first and the fields second, refusing each with its
        // own toast.
        click(release, R.id.btn_release);
        assertEquals("请选择练车时间", toast());
        chooseTime(release);
        click(release, R.id.btn_release);
        assertEquals("请选择练车场地", toast());
        // Neither refusal starts the pay screen.
        assertNull(shadowOf(release).getNextStartedActivity());

        ReleasePayChooseActivity pay = publish(release);
        // A balance of 100 leaves 240 - 100 = 140 to pay by the other methods.
        waitFor(() -> text(pay, R.id.money).equals("￥140.0元"));
        tapText(pay.getWindow().getDecorView(), "确认支付");
        // The default method fails and the WeChat choice is cancelled; the screen stays open and
        // the balance is not touched.
        waitFor(() -> "支付失败".equals(toast()));
        click(pay, R.id.activity_pay_choose_wx);
        tapText(pay.getWindow().getDecorView(), "确认支付");
        waitFor(() -> "支付已取消".equals(toast()));
        assertFalse(pay.isFinishing());
        assertEquals(100, balance(), 0.001);
    }

    /** A coach takes the plan: call, coach, map; cancelling needs a reason and refunds the plan. */
    @Test
    public void takenPlanCoachMapAndCancelWithReason() throws Exception {
        TookTrainingDetailActivity took = openTakenPlan("13500120003");
        // This status text appears once takePlan has run on the server.
        waitFor(() -> text(took, R.id.tv_status_txt).equals("已接单,等待练车"));
        assertEquals("120.0元/小时", text(took, R.id.tv_training_price));

        click(took, R.id.iv_call);
        // The call button dials the number of the coach who took the plan.
        assertEquals("tel:13800138001", shadowOf(took).getNextStartedActivity().getDataString());
        click(took, R.id.center);
        next(took, CoachDetailActivity.class);
        click(took, R.id.rl_training_place);
        TrainingFieldMapActivity map = next(took, TrainingFieldMapActivity.class);
        // The map screen must show the same place text as the detail.
        assertEquals(text(took, R.id.tv_training_place), text(map, R.id.tv_training_place));

        click(took, R.id.tv_optional);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        // The cancel reasons load into the spinner asynchronously.
        waitFor(() -> spinner.getAdapter() != null);
        dialog.findViewById(R.id.tv_ok).performClick();
        // While the spinner is still on its first entry, OK is refused.
        assertEquals("请选择取消原因", toast());
        spinner.setSelection(2);
        dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> text(took, R.id.tv_status_txt).equals("已取消"));
        // Cancelling a taken plan refunds the full 240 as well.
        assertEquals(1000, balance(), 0.001);
    }

    /** After training an empty comment is refused; a comment closes the plan, which the history lists. */
    @Test
    public void finishedPlanCommentAndHistory() throws Exception {
        TookTrainingDetailActivity took = openTakenPlan("13500120004");
        // Marks the plan as trained on the server; restarting the detail with the same intent then
        // reloads it in its new state.
        api.state().finishTraining(Integer.parseInt(ReleaseTrainingActivity.mTrainingPlanId));
        TookTrainingDetailActivity done = start(TookTrainingDetailActivity.class, took.getIntent());
        // Once the plan is trained, the optional button becomes the comment action.
        waitFor(() -> "评价".equals(text(done, R.id.tv_optional)));
        click(done, R.id.tv_optional);
        ((RatingBar) done.findViewById(R.id.comment_rating)).setRating(4);
        View sheet = done.findViewById(R.id.activity_order_detail_to_comment);
        tapText(sheet, "提交");
        // A rating with no text is refused.
        waitFor(() -> "提交评价失败".equals(toast()));
        ((EditText) done.findViewById(R.id.et_judge_content)).setText("教得很耐心");
        tapText(sheet, "提交");
        waitFor(() -> text(done, R.id.tv_status_txt).equals("交易完成"));

        ReleaseTrainingActivity release = start(ReleaseTrainingActivity.class);
        click(release, R.id.tv_history);
        HistoryReleaseTrainingActivity history = next(release, HistoryReleaseTrainingActivity.class);
        click(history, R.id.tv_month);
        // pickDay returns the click result, so the wait keeps tapping tomorrow until the order
        // list shows the one plan.
        waitFor(() -> pickDay(history, tomorrow()) && count(history, R.id.lv_order) == 1); // once the plans are in
        ((AbsListView) history.findViewById(R.id.lv_order)).performItemClick(null, 0, 0);
        next(history, TookTrainingDetailActivity.class);
    }

    // ------------------------------------------------------------------ steps

    private static ReleaseTrainingActivity openRelease(String tel, double balance) throws Exception {
        splash();
        api.state().seedTrainee(tel, balance);
        login(tel);
        // Cleared so that the wait below can only pass once MainActivity has loaded the field list
        // again.
        BaseApplication.mTrainingFieldInfos = null;
        MainActivity main = start(MainActivity.class);
        waitFor(() -> BaseApplication.mTrainingFieldInfos != null);
        click(main, R.id.tv_release);
        ReleaseTrainingActivity release = next(main, ReleaseTrainingActivity.class);
        // Waits for the unit price, because the totals checked later depend on it.
        waitFor(() -> text(release, R.id.tv_price).equals("单价：120.0元/小时"));
        return release;
    }

    /** Date wheel: tomorrow; start 7点; end 9点 (2 hours). */
    private static void chooseTime(ReleaseTrainingActivity release) {
        click(release, R.id.tv_training_time);
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.ww_time)).setCurrentItem(5);
        ((WheelView) d.findViewById(R.id.ww_duration)).setCurrentItem(1);
        // Confirms the wheel choice; the label must then read tomorrow from 7 to 9.
        d.findViewById(R.id.dialog_ok).performClick();
        assertEquals(tomorrow() + " 7点 - 9点", text(release, R.id.tv_training_time));
    }

    /** Chooses time and the first two fields, publishes, and returns the pay screen. */
    private static ReleasePayChooseActivity publish(ReleaseTrainingActivity release) throws Exception {
        chooseTime(release);
        click(release, R.id.tv_training_place);
        ReleaseTrainingPlaceActivity place = next(release, ReleaseTrainingPlaceActivity.class);
        click(place, R.id.tv_add_place);
        Dialog d = ShadowDialog.getLatestDialog();
        AbsListView list = (AbsListView) d.findViewById(R.id.lv_trainingPlace);
        // Goes through the dialog's field list and selects only the fields with id 1 or 2.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int id = ((ChooseTrainingFieldInfo) list.getAdapter().getItem(i)).getTrainingFieldInfo().getId();
            if (id == 1 || id == 2) { // 南山西丽, 宝安西乡: coach 1 trains at both
                list.performItemClick(null, i, i);
            }
        }
        d.findViewById(R.id.tv_add).performClick();
        // Finishing the place screen must set RESULT_OK.
        click(place, R.id.tv_over);
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        // The place screen's result intent is handed to the release screen by hand, so that its
        // chosen fields arrive there.
        shadowOf(release).receiveResult(place.getIntent(), Activity.RESULT_OK, shadowOf(place).getResultIntent());

        click(release, R.id.btn_release);
        // Publishing happens asynchronously, so the test peeks without consuming and leaves the
        // started intent for next().
        waitFor(() -> shadowOf(release).peekNextStartedActivity() != null);
        return next(release, ReleasePayChooseActivity.class);
    }

    private static ReleasedTrainingDetailActivity payFromBalance(ReleasePayChooseActivity pay) throws Exception {
        tapText(pay.getWindow().getDecorView(), "确认支付");
        // Paying finishes the pay screen, and the screen it started is the published plan's
        // detail.
        waitFor(pay::isFinishing);
        return next(pay, ReleasedTrainingDetailActivity.class);
    }

    /** A paid plan that coach 1 took at the plan's first field, opened from the release screen's list. */
    private static TookTrainingDetailActivity openTakenPlan(String tel) throws Exception {
        ReleaseTrainingActivity release = openRelease(tel, 1000);
        ReleasePayChooseActivity pay = publish(release);
        waitFor(() -> text(pay, R.id.money).equals("￥0.0元"));
        payFromBalance(pay);
        // The id of the plan just paid for is read from the static field it was stored in.
        int planId = Integer.parseInt(ReleaseTrainingActivity.mTrainingPlanId);
        api.state().takePlan(planId, 1, 1);
        ReleaseTrainingActivity again = start(ReleaseTrainingActivity.class);
        // A freshly started release screen reloads its list, which should hold only the taken
        // plan.
        waitFor(() -> count(again, R.id.listView) == 1);
        ((AbsListView) again.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        return next(again, TookTrainingDetailActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the day in the history's month calendar. */
    private static boolean pickDay(HistoryReleaseTrainingActivity history, String day) {
        ListView months = (ListView) history.findViewById(R.id.lv_calendar);
        for (int m = 0; m < months.getAdapter().getCount(); m++) {
            // Each month row is built through getView so that its day grid can be reached.
            GridView grid = (GridView) months.getAdapter().getView(m, null, months).findViewById(R.id.grid_date);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Date d = ((DateInfo) grid.getAdapter().getItem(i)).getDate();
                // Null dates are blank cells in the grid and are skipped.
                if (d != null && day.equals(new SimpleDateFormat("yyyy-MM-dd").format(d))) {
                    return grid.performItemClick(null, i, i);
                }
            }
        }
        // Throws an AssertionError if no month holds the day.
        throw new AssertionError("no day " + day);
    }

    private static double balance() {
        // The server's balance for the trainee behind the current token.
        return api.state().trainee(BaseApplication.TOKEN).getDoubleValue("balance");
    }

    private static int count(Activity a, int listId) {
        AbsListView list = (AbsListView) a.findViewById(listId);
        // A list with no adapter counts as 0, so waits can poll before it loads.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String tomorrow() {
        // Uses the device clock and the same yyyy-MM-dd form that the labels use.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

}
