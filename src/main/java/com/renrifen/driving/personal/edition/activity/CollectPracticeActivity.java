/*
 * Steps through the questions saved with type 1 in CollectOrErrorInfo, one at a time. For each it
 * shows the content, options and explanation, and checks the user's choice against the stored
 * answer list. initWeight binds the views and then calls initData, which rebuilds the whole screen
 * from mCurrentPosition and runs again on every move. The index moves with toUp and toNext, with a
 * horizontal fling of over 100 pixels, or with a correct commit. A wrong commit reveals the
 * explanation and records the question with type 2. Every touch is passed to the GestureDetector
 * in dispatchTouchEvent, so flings are seen even over child views.
 */
package com.renrifen.driving.personal.edition.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.AnswerAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.AnswerList;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.model.QuestionInfo;
import com.renrifen.driving.personal.edition.model.QuestionOpListInfo;
import com.renrifen.driving.personal.edition.util.FileDownloadHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @类说明：收藏练习
 */
public class CollectPracticeActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Options for the current question, either parsed from JSON or, for type 3, replaced by two
	 * built labels. In toCommit, index i of this list is paired with the i-th selection flag of
	 * the adapter.
	 */
	private List<QuestionOpListInfo> mQuestionOpListInfos;// 选项
	private TextView mTxtCount, mTxtDestail, mTxtDestailTitle, mTxtType;
	private WebView mWebView;
	private WebSettings mWebSettings;
	private QuestionInfo mCurrentQuestion;// 当前展示的问题
	/**
	 * Saved rows loaded by initData. mCurrentPosition indexes into this list.
	 */
	private List<CollectOrErrorInfo> mCollectOrErrorInfos;
	private FileDownloadHelper mFileDownloadHelper;// 图片下载
	private MyListView mListView;
	private AnswerAdapter mAnswerAdapter;
	private GestureDetector mDetector;
	private final int SEND_WHAT_DOWN_IMG_COMPELETE = 3;
	/**
	 * Zero-based index into mCollectOrErrorInfos. The counter shows it plus one, so index 0 of 5
	 * rows reads "1/5".
	 */
	private int mCurrentPosition = 0;
	private Button mBtn;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_practice;
	}

	@Override
	public void initWeight() {
		mTxtCount = (TextView) findViewById(R.id.activity_practice_count);
		mTxtDestail = (TextView) findViewById(R.id.activity_practice_destail_content);
		mWebView = (WebView) findViewById(R.id.activity_practice_content);
		mWebSettings = mWebView.getSettings();
		mWebSettings.setDefaultTextEncodingName("utf-8");
		// Cached resources are used when present, even if stale, and the network is used only
		// otherwise.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mTxtDestailTitle = (TextView) findViewById(R.id.activity_practice_destail);
		mTxtType = (TextView) findViewById(R.id.activity_practice_type);
		mListView = (MyListView) findViewById(R.id.activity_practice_answer);
		mBtn = (Button) findViewById(R.id.practice_btn);
		// initData writes into every view bound above, so it has to run after all the findViewById
		// calls.
		initData();

	}

	/**
	 * Runs again for every question change. It re-queries the saved list each time, then loads the
	 * question at mCurrentPosition by its id and refills every view.
	 */
	private void initData() {
		mBtn.setVisibility(View.VISIBLE);
		// A new detector is built on each call and replaces the previous one.
		mDetector = new GestureDetector(this);// 设置手势监听
		// 查询收藏题目
		mCollectOrErrorInfos = DaoSession.getInstance(this).queryArray(
				"CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1",
				null);

		// The question id is concatenated into the where-clause text.
		mCurrentQuestion = DaoSession
				.getInstance(this)
				.query("QuestionInfo",
						QuestionInfo.class,
						" id = "
								+ mCollectOrErrorInfos.get(mCurrentPosition)
										.getQuestion_id());
		mTxtCount.setText(mCurrentPosition + 1 + "/"
				+ mCollectOrErrorInfos.size());
		// 题目详情处理为图片
		if (mCurrentQuestion.getContent().contains("<img")) {
			// Content that holds an image tag is loaded unchanged through loadDataWithBaseURL.
			// Other content has its p and br tags stripped before loadData.
			mWebView.loadDataWithBaseURL(null, mCurrentQuestion.getContent(),
					"text/html", "charset=utf-8", null);
		} else {
			mWebView.loadData(
					mCurrentQuestion.getContent().replace("<p>", "")
							.replace("</p>", "").replace("<br />", ""),
					"text/html;charset=utf-8", null);
		}

		// 列表答案选项
		mQuestionOpListInfos = JSON.parseArray(
				mCurrentQuestion.getQuestionOptionList(),
				QuestionOpListInfo.class);
		mTxtDestail.setText("题目详解:" + mCurrentQuestion.getQuestionExplain());
		// The type code picks the label: 1 single, 2 multiple, 3 judgement. For type 3 the parsed
		// options are discarded and replaced by the labels 对 and 错 with empty content, so toCommit
		// compares against those labels.
		switch (mCurrentQuestion.getType()) {
		case 1:
			mTxtType.setText("单");
			break;
		case 2:
			mTxtType.setText("多");
			break;
		case 3:
			mTxtType.setText("判");
			mQuestionOpListInfos = new ArrayList<QuestionOpListInfo>();
			QuestionOpListInfo questionOpListInfo1 = new QuestionOpListInfo();
			questionOpListInfo1.setLabel("对");
			questionOpListInfo1.setContent("");
			QuestionOpListInfo questionOpListInfo2 = new QuestionOpListInfo();
			questionOpListInfo2.setLabel("错");
			questionOpListInfo2.setContent("");
			mQuestionOpListInfos.add(questionOpListInfo1);
			mQuestionOpListInfos.add(questionOpListInfo2);
			break;
		}
		// The adapter is rebuilt each time and receives the type together with the option list.
		mAnswerAdapter = new AnswerAdapter(this, mCurrentQuestion.getType(),
				mQuestionOpListInfos);
		mListView.setAdapter(mAnswerAdapter);
	}

	public void toFinish(View v) {
		finish();
	}
	
	public void toDetails(View v) {
		// isShown also depends on the ancestors being visible; the title text follows the new
		// state.
		if (mTxtDestail.isShown()) {
			mTxtDestail.setVisibility(View.GONE);
			mTxtDestailTitle.setText("详解");
		}else {
			mTxtDestail.setVisibility(View.VISIBLE);
			mTxtDestailTitle.setText("收起详解");
		}
	}
	
	/**
	 * Inserts a type 1 row for the current question only when the lookup finds none; a null result
	 * or a question_id of 0 counts as none. The success toast shows in both cases, including when
	 * the question was already saved.
	 */
	public void toCollect(View v) {
		// 缓存到本地
		CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
		collectOrErrorInfo.setType(1);
		collectOrErrorInfo.setQuestion_id(mCurrentQuestion.getId());
		// 查询是否已收藏
		CollectOrErrorInfo collect = DaoSession
				.getInstance(this)
				.query("CollectOrErrorInfo",
						CollectOrErrorInfo.class,
						" type = 1 and question_id="
								+ collectOrErrorInfo.getQuestion_id());
		if (collect == null || collect.getQuestion_id() == 0) {
			DaoSession.getInstance(this).insert("CollectOrErrorInfo",
					CollectOrErrorInfo.class, collectOrErrorInfo);
		}

		ToastUtils.centerToastWithPic(CollectPracticeActivity.this, "收藏成功",
				R.drawable.icon_toast_sucess);
	}
	
	/**
	 * Collects the chosen options by walking the values of AnswerAdapter.mIsSelectedMap in
	 * iteration order, pairing each flag with the option at the same index.
	 */
	public void toCommit(View v) {
		List<QuestionOpListInfo> chooseQuestionOpListInfos = new ArrayList<QuestionOpListInfo>();

		int i = 0;
		for (Boolean isChecked : AnswerAdapter.mIsSelectedMap.values()) {
			if (isChecked) {
				chooseQuestionOpListInfos.add(mQuestionOpListInfos.get(i));
			}
			i++;
		}

		// 判断用户是否有选中答案
		if (chooseQuestionOpListInfos.size() == 0) {
			ToastUtils.centerToast(CollectPracticeActivity.this, "您还没有选择答案");
		} else {
			// 用户选择的选项label
			StringBuffer chooseSb = new StringBuffer();

			// The chosen labels are concatenated in list order. For example, choosing A and C
			// gives "AC".
			for (QuestionOpListInfo questionOpListInfo : chooseQuestionOpListInfos) {
				chooseSb.append(questionOpListInfo.getLabel());
			}

			// 获取正确答案
			List<AnswerList> answerLists = JSON.parseArray(
					mCurrentQuestion.getAnswerList(), AnswerList.class);

			// 遍历获取正确答案选项label
			StringBuffer answerSb = new StringBuffer();

			// The answer labels are concatenated in AnswerList order. For answers A then C this
			// gives "AC", which equals the choice above, so the match depends on both strings
			// using the same order.
			for (AnswerList answerList : answerLists) {
				answerSb.append(answerList.getLabel());
			}
			// A correct answer advances the index, then either finishes or reloads.
			if (chooseSb.toString().equals(answerSb.toString())) {
				// 提交成功,进入下一题
				mCurrentPosition++;
				// The index equals the size only after the last question is answered correctly.
				// With 5 rows, answering index 4 makes it 5.
				if (mCollectOrErrorInfos.size() == mCurrentPosition) {
					ToastUtils.centerToast(CollectPracticeActivity.this,
							"已完成最后一题");
					finish();
				} else {
					initData();
				}
			} else {
				// 选择错误
				mTxtDestail.setVisibility(View.VISIBLE);
				mTxtDestailTitle.setText("收起详解");
				// 显示正确答案
				mAnswerAdapter.setError(answerSb.toString());
				mBtn.setVisibility(View.GONE);
				// 缓存到本地
				CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
				// Type 2 records the wrong answer, with the same duplicate check as toCollect.
				collectOrErrorInfo.setType(2);
				collectOrErrorInfo.setQuestion_id(mCurrentQuestion.getId());
				// 查询是否已记录错误
				CollectOrErrorInfo collect = DaoSession
						.getInstance(this)
						.query("CollectOrErrorInfo",
								CollectOrErrorInfo.class,
								" type = 2 and question_id="
										+ collectOrErrorInfo.getQuestion_id());
				if (collect == null || collect.getQuestion_id() == 0) {
					DaoSession.getInstance(this).insert("CollectOrErrorInfo",
							CollectOrErrorInfo.class, collectOrErrorInfo);
				}
			}
		}
	}

	/**
	 * 返回链接最后一个/之后的文件名（小写），无内容时返回空值
	 * 
	 * @param inputStr
	 *            链接地址
	 * @return
	 */
	public static String getFileNameFromUrl(String inputStr) {
		// Returns the part after the last slash in lowercase, using the default locale. For
		// example, "dir/Pic.PNG" gives "pic.png" and "dir/" gives "". Null or empty input gives
		// "".
		String fileName = "";
		if (inputStr != null && inputStr.length() > 0) {

			if (!inputStr.contains("/")) {
				// 不含/
				fileName = inputStr;
			} else {
				// 含/
				int p = inputStr.lastIndexOf('/');
				if (p > -1 && p < inputStr.length()) {
					fileName = inputStr.substring(inputStr.lastIndexOf("/") + 1);
				}
			}

		}

		return fileName.toLowerCase(Locale.getDefault());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A positive start-minus-end x means the finger moved left, which goes to the next question; a
	 * negative value goes back. For example, going down at 400 and up at 250 gives 150, so the
	 * next question loads. At either end only a toast shows, and the fling still returns true.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// X轴的坐标位移超过100时切换题目

		if (e1.getX() - e2.getX() > 100) {

			if (mCurrentPosition == mCollectOrErrorInfos.size() - 1) {
				ToastUtils.centerToast(CollectPracticeActivity.this, "已到达最后一题");
			} else {
				mCurrentPosition++;
				initData();
			}

			return true;

		} else if (e1.getX() - e2.getX() < -100) {

			if (mCurrentPosition == 0) {
				ToastUtils.centerToast(CollectPracticeActivity.this, "已到达第一题");
			} else {
				mCurrentPosition--;
				initData();
			}
			return true;
		}

		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is fed to the detector before normal dispatch, so swipes over the WebView or
		// the list still register. The return value comes from super, so children still receive
		// the events.
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only events that no child consumed.
		return mDetector.onTouchEvent(event);
	}

	/**
	 * 上一题
	 * 
	 * @param v
	 */
	public void toUp(View v) {
		if (mCurrentPosition == 0) {
			ToastUtils.centerToast(CollectPracticeActivity.this, "已到达第一题");
		} else {
			mCurrentPosition--;
			initData();
		}
	}

	/**
	 * 下一题
	 * 
	 * @param v
	 */
	public void toNext(View v) {
		// Same bounds check and effect as a left fling.
		if (mCurrentPosition == mCollectOrErrorInfos.size() - 1) {
			ToastUtils.centerToast(CollectPracticeActivity.this, "已到达最后一题");
		} else {
			mCurrentPosition++;
			initData();
		}
	}
}
