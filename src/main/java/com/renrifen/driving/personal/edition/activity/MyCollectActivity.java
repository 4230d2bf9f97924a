/*
 * Shows how many favorited questions are stored locally and opens the practice screen for them.
 * The count and every button read the CollectOrErrorInfo rows whose type is 1 from DaoSession. All
 * five toAnswer methods run that same query and open CollectPracticeActivity with no extras. When
 * the query returns null or no rows, the button shows a toast instead of starting the screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.List;

/**
 * @description  我的收藏错题界面
 */
public class MyCollectActivity extends BaseActivity {
	
	private TextView mTxtView;
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_my_collect;
	}

	@Override
	public void initWeight() {
		mTxtView = (TextView) findViewById(R.id.activity_my_collect_all);
		// The count is set once, when the screen is created, for example 12 rows shows "12题". If
		// the query returns null, the layout's own text stays.
		List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1", null);
		if (collectOrErrorInfos != null) {
			mTxtView.setText(collectOrErrorInfos.size() + "题");
		}
	}
	
	public void toFinish(View view) {
		finish();
	}
	
	/**
	 * 整卷练习
	 */
	public void toAnswerAll(View view) {
		// The rows are queried again at click time instead of reusing the count, so the check
		// reflects the rows stored at that moment.
		List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1", null);
		if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
			Intent intent = new Intent(this, CollectPracticeActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.centerToast(MyCollectActivity.this, "您还没有收藏题目");
		}
	}
	/**
	 * 科目一
	 */
	public void toAnswerOne(View view) {
		// Same query and same target as toAnswerAll; no subject filter or extra is passed, and the
		// same holds for the next three methods.
		List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1", null);
		if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
			Intent intent = new Intent(this, CollectPracticeActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.centerToast(MyCollectActivity.this, "您还没有收藏题目");
		}
	}
	
	/**
	 * 科目二
	 */
	public void toAnswerTwo(View view) {
		List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1", null);
		if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
			Intent intent = new Intent(this, CollectPracticeActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.centerToast(MyCollectActivity.this, "您还没有收藏题目");
		}
	}
	
	/**
	 * 科目三
	 */
	public void toAnswerThree(View view) {
		List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1", null);
		if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
			Intent intent = new Intent(this,CollectPracticeActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.centerToast(MyCollectActivity.this, "您还没有收藏题目");
		}
	}
	
	/**
	 * 科目四
	 */
	public void toAnswerFour(View view) {
		List<CollectOrErrorInfo> collectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1", null);
		if (collectOrErrorInfos != null && collectOrErrorInfos.size() > 0) {
			Intent intent = new Intent(this, CollectPracticeActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.centerToast(MyCollectActivity.this, "您还没有收藏题目");
		}
	}
}
