/*
 * Front page for the wrong-answer records. It shows how many stored CollectOrErrorInfo records
 * have type 2, toggles the removeError preference, and opens WorryPracticeActivity. The count is
 * read in onResume, so it is refreshed each time the screen comes back to the foreground, such as
 * after a practice session. Each answer button re-queries the same type 2 records, then either
 * starts the practice screen or shows a toast when there are none.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
		// removeError defaults to true when it has never been set. true shows icon_remove_close
		// and false shows icon_remove_on, the same mapping toRemoveError applies.
		boolean removeError = SharedPreferencesUtil.getBooleanPreferences(this,
				"removeError", true);
		mImageView.setImageResource(removeError ? R.drawable.icon_remove_close
				: R.drawable.icon_remove_on);
	}

	@Override
	protected void onResume() {
		// Records with type = 2 are the ones counted on this screen, so 7 such records display as
		// 7 followed by the questions suffix.
		List<CollectOrErrorInfo> mCollectOrErrorInfos = DaoSession
				.getInstance_2(this).queryArray("CollectOrErrorInfo",
						CollectOrErrorInfo.class, " type = 2", null);
		// A null result leaves the previous count text unchanged.
		if (mCollectOrErrorInfos != null) {
			mTxtView.setText(mCollectOrErrorInfos.size() + "题");
		}
		super.onResume();
	}

	public void toFinish(View mView) {
		finish();
	}

	/**
	 * 是否移除已做错题
	 * 
	 * @param mView
	 */
	public void toRemoveError(View mView) {
		// Reads with the same default of true, so the first tap ever writes false. The preference
		// and the icon are changed together so they stay in step.
		boolean removeError = SharedPreferencesUtil.getBooleanPreferences(this,
				"removeError", true);
		if (removeError) {
			SharedPreferencesUtil.setBooleanPreferences(this, "removeError",
					false);
			mImageView.setImageResource(R.drawable.icon_remove_on);
		} else {
			SharedPreferencesUtil.setBooleanPreferences(this, "removeError",
					true);
			mImageView.setImageResource(R.drawable.icon_remove_close);
		}
	}

	public void toAnswerAll(View mView) {
		// Re-queries instead of reusing the count from onResume, so records changed since then are
		// taken into account. The intent carries no extras.
		List<CollectOrErrorInfo> mCollectOrErrorInfos = DaoSession
				.getInstance_2(this).queryArray("CollectOrErrorInfo",
						CollectOrErrorInfo.class, " type = 2", null);
		if (mCollectOrErrorInfos != null && mCollectOrErrorInfos.size() > 0) {
			Intent mIntent = new Intent(this, WorryPracticeActivity.class);
			startActivity(mIntent);
		} else {
			ToastUtils.centerToast(this, "您还没有错题记录");
		}
	}

	public void toAnswerOne(View mView) {
		// Same body as toAnswerAll, as are toAnswerTwo, toAnswerThree and toAnswerFour. All five
		// buttons start WorryPracticeActivity the same way, with nothing telling it which button
		// was pressed.
		List<CollectOrErrorInfo> mCollectOrErrorInfos = DaoSession
				.getInstance_2(this).queryArray("CollectOrErrorInfo",
						CollectOrErrorInfo.class, " type = 2", null);
		if (mCollectOrErrorInfos != null && mCollectOrErrorInfos.size() > 0) {
			Intent mIntent = new Intent(this, WorryPracticeActivity.class);
			startActivity(mIntent);
		} else {
			ToastUtils.centerToast(this, "您还没有错题记录");
		}
	}

	public void toAnswerTwo(View mView) {
		List<CollectOrErrorInfo> mCollectOrErrorInfos = DaoSession
				.getInstance_2(this).queryArray("CollectOrErrorInfo",
						CollectOrErrorInfo.class, " type = 2", null);
		if (mCollectOrErrorInfos != null && mCollectOrErrorInfos.size() > 0) {
			Intent mIntent = new Intent(this, WorryPracticeActivity.class);
			startActivity(mIntent);
		} else {
			ToastUtils.centerToast(this, "您还没有错题记录");
		}
	}

	public void toAnswerThree(View mView) {
		List<CollectOrErrorInfo> mCollectOrErrorInfos = DaoSession
				.getInstance_2(this).queryArray("CollectOrErrorInfo",
						CollectOrErrorInfo.class, " type = 2", null);
		if (mCollectOrErrorInfos != null && mCollectOrErrorInfos.size() > 0) {
			Intent mIntent = new Intent(this, WorryPracticeActivity.class);
			startActivity(mIntent);
		} else {
			ToastUtils.centerToast(this, "您还没有错题记录");
		}
	}

	public void toAnswerFour(View mView) {
		List<CollectOrErrorInfo> mCollectOrErrorInfos = DaoSession
				.getInstance_2(this).queryArray("CollectOrErrorInfo",
						CollectOrErrorInfo.class, " type = 2", null);
		if (mCollectOrErrorInfos != null && mCollectOrErrorInfos.size() > 0) {
			Intent mIntent = new Intent(this, WorryPracticeActivity.class);
			startActivity(mIntent);
		} else {
			ToastUtils.centerToast(this, "您还没有错题记录");
		}
	}
}
