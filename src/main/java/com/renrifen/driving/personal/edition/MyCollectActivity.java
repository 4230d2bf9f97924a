/*
 * Shows how many questions the user has collected and opens the collected-question practice
 * screen. The count comes from querying CollectOrErrorInfo rows with type = 1; initWeight displays
 * the size, and each toAnswer handler repeats the query and starts CollectPracticeActivity only
 * when at least one row exists, otherwise showing a toast. All five handlers run the same query
 * and start the same activity without extras, so they behave identically.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity {

	/**
	 * Shows the collected count, so 12 rows display as 12题.
	 */
	private TextView mTxtView;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_my_collect;
	}

	@Override
	public void initWeight() {
		mTxtView = (TextView) findViewById(R.id.activity_my_collect_all);
		// 获取题目
		List<CollectOrErrorInfo> mCollectList = DaoSession.getInstance_2(MyCollectActivity.this).queryArray(
				"CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1", null);
		// If the query returns null the label keeps its layout text.
		if (mCollectList != null) {
			mTxtView.setText(mCollectList.size() + "题");
		}
	}

	/**
	 * 退出
	 * 
	 * @param v
	 */
	public void toFinish(View v) {
		finish();
	}

	/**
	 * 全部题库
	 */
	public void toAnswerAll(View v) {
		// 获取题目
		List<CollectOrErrorInfo> mCollectList = DaoSession.getInstance_2(MyCollectActivity.this).queryArray("CollectOrErrorInfo",
				CollectOrErrorInfo.class, " type = 1", null);
		// The query runs on every tap, so rows collected since the screen opened are counted; an
		// empty or null result shows the toast instead.
		if (mCollectList != null && mCollectList.size() > 0) {
			startActivity(new Intent(MyCollectActivity.this, CollectPracticeActivity.class));
		} else {
			ToastUtils.centerToast(this, "您还没有收藏题目");
		}
	}

	/**
	 * 科目一
	 */
	public void toAnswerOne(View v) {
		// 获取题目
		List<CollectOrErrorInfo> mCollectList = DaoSession.getInstance_2(MyCollectActivity.this).queryArray("CollectOrErrorInfo",
				CollectOrErrorInfo.class, " type = 1", null);
		// Same query and target as toAnswerAll; nothing here narrows the rows to this subject.
		if (mCollectList != null && mCollectList.size() > 0) {
			startActivity(new Intent(MyCollectActivity.this, CollectPracticeActivity.class));
		} else {
			ToastUtils.centerToast(this, "您还没有收藏题目");
		}
	}

	/**
	 * 科目二
	 */
	public void toAnswerTwo(View v) {
		// 获取题目
		List<CollectOrErrorInfo> mCollectList = DaoSession.getInstance_2(MyCollectActivity.this).queryArray("CollectOrErrorInfo",
				CollectOrErrorInfo.class, " type = 1", null);
		if (mCollectList != null && mCollectList.size() > 0) {
			startActivity(new Intent(MyCollectActivity.this, CollectPracticeActivity.class));
		} else {
			ToastUtils.centerToast(this, "您还没有收藏题目");
		}
	}

	/**
	 * 科目三
	 */
	public void toAnswerThree(View v) {
		// 获取题目
		List<CollectOrErrorInfo> mCollectList = DaoSession.getInstance_2(MyCollectActivity.this).queryArray("CollectOrErrorInfo",
				CollectOrErrorInfo.class, " type = 1", null);
		if (mCollectList != null && mCollectList.size() > 0) {
			startActivity(new Intent(MyCollectActivity.this, CollectPracticeActivity.class));
		} else {
			ToastUtils.centerToast(this, "您还没有收藏题目");
		}
	}

	/**
	 * 科目四
	 */
	public void toAnswerFour(View v) {
		// 获取题目
		List<CollectOrErrorInfo> mCollectList = DaoSession.getInstance_2(MyCollectActivity.this).queryArray("CollectOrErrorInfo",
				CollectOrErrorInfo.class, " type = 1", null);
		if (mCollectList != null && mCollectList.size() > 0) {
			startActivity(new Intent(MyCollectActivity.this, CollectPracticeActivity.class));
		} else {
			ToastUtils.centerToast(this, "您还没有收藏题目");
		}
	}
}
