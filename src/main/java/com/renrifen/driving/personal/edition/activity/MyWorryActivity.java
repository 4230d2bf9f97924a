/*
 * Screen for the user's wrong-answer questions: it shows how many are stored locally, toggles a
 * saved "removeError" flag, and opens the practice screen. The count comes from a DaoSession query
 * for CollectOrErrorInfo rows with type = 2. That query runs again on every resume and on every
 * answer button. The flag lives in shared preferences and defaults to true. Its icon is set from
 * the flag at setup and again after each toggle.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.List;

public class MyWorryActivity extends BaseActivity {
    private TextView mTxtView;
    private ImageView mImageView;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_my_worry;
    }

    @Override
    public void initWeight() {
        mTxtView = (TextView) findViewById(R.id.activity_my_wrong_all);
        mImageView = (ImageView) findViewById(R.id.activity_my_worry_img);

        // A flag that has never been saved reads as true; true shows icon_remove_close and false
        // shows icon_remove_on, the same mapping toRemoveError uses.
        boolean removeError = SharedPreferencesUtil.getBooleanPreferences(this, "removeError", true);
        mImageView.setImageResource(removeError == true ? R.drawable.icon_remove_close : R.drawable.icon_remove_on);

    }

    public void toFinish(View view) {
        finish();
    }

    /**
     * Recounting on each resume picks up any rows changed while another screen, such as practice,
     * was on top.
     */
    @Override
    protected void onResume() {

        List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 2", null);
        // A null result leaves the previous text; five matching rows would show "5题".
        if (collectOrErrorInfos != null) {
            mTxtView.setText(collectOrErrorInfos.size() + "题");
        }

        super.onResume();
    }

    //屏蔽错题
    public void toRemoveError(View view) {

        // Reads the current value with the same default, writes its opposite and sets the matching
        // icon, so repeated taps alternate between the two states.
        boolean removeError = SharedPreferencesUtil.getBooleanPreferences(this, "removeError", true);
        if (removeError) {
            SharedPreferencesUtil.setBooleanPreferences(this, "removeError", false);
            mImageView.setImageResource(R.drawable.icon_remove_on);
        } else {
            SharedPreferencesUtil.setBooleanPreferences(this, "removeError", true);
            mImageView.setImageResource(R.drawable.icon_remove_close);
        }

    }

    /**
     * Opens practice only when at least one matching row exists; otherwise a centred toast says
     * there are no wrong-question records yet.
     */
    public void toAnswerAll(View view) {

        List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 2", null);
        if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
            startActivity(new Intent(this, WorryPracticeActivity.class));
        } else {
            ToastUtils.centerToast(this, "您还没有错题记录");
        }

    }

    /**
     * Same query, check and target as toAnswerAll, so this button behaves identically.
     */
    public void toAnswerOne(View view) {

        List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 2", null);
        if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
            startActivity(new Intent(this, WorryPracticeActivity.class));
        } else {
            ToastUtils.centerToast(this, "您还没有错题记录");
        }

    }

    /**
     * Identical to toAnswerAll; no parameter distinguishes this button in the Intent.
     */
    public void toAnswerTwo(View view) {

        List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 2", null);
        if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
            startActivity(new Intent(this, WorryPracticeActivity.class));
        } else {
            ToastUtils.centerToast(this, "您还没有错题记录");
        }

    }

    /**
     * Identical to toAnswerAll and opens the same practice screen with no extras.
     */
    public void toAnswerThree(View view) {

        List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 2", null);
        if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
            startActivity(new Intent(this, WorryPracticeActivity.class));
        } else {
            ToastUtils.centerToast(this, "您还没有错题记录");
        }

    }

    /**
     * Identical to toAnswerAll, including the toast when no rows match.
     */
    public void toAnswerFour(View view) {

        List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 2", null);
        if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
            startActivity(new Intent(this, WorryPracticeActivity.class));
        } else {
            ToastUtils.centerToast(this, "您还没有错题记录");
        }

    }
}
