/*
 * Runs a timed mock exam for the subject given in the intent's "type" extra. Questions come from
 * the local database, or, when there are none, from the server: handler takes the reply, runnable
 * parses it and rewrites the database on a worker thread, and finishHandler continues on the main
 * thread. A random set of 100 / mType questions is then drawn and a 45-minute countdown starts.
 * initData renders whichever question mCurrentPosition points at, and buttons or horizontal flings
 * move that index. toCommit grades the current question, records wrong answers and scores the exam
 * after the last question; TimeCount scores it when time runs out.
 */
package com.renrifen.driving.personal.edition;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.AnswerAdapter;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.model.AnswerList;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.model.QuestionInfo;
import com.renrifen.driving.personal.edition.model.QuestionOpListInfo;
import com.renrifen.driving.personal.edition.util.DateHelper;
import com.renrifen.driving.personal.edition.util.FileDownloadHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class ExaminationActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * Gets every touch through dispatchTouchEvent; only its fling callback changes state.
	 */
	private GestureDetector mDetector;
	private TextView mTxtTime, mTxtType, mTxtCount, mTxtErrorCount;
	private WebView mWebView;
	private WebSettings mWebSettings;
	private int mType;
	private List<QuestionInfo> mQuestionInfos;
	private QuestionInfo mCurrentQuestion;
	private List<QuestionOpListInfo> mQuestionOpListInfos;
	private MyListView mListView;
	private AnswerAdapter mAnswerAdapter;

	private FileDownloadHelper mFileDownloadHelper;
	private final int SEND_WHAT_DOWN_IMG_COMPELETE = 3;
	/**
	 * mCurrentPosition indexes mQuestionInfos and is shared by navigation, grading and scoring;
	 * mErrorCount counts wrong submissions.
	 */
	private int mCurrentPosition = 0, mErrorCount = 0;
	private int[] mInts;
	private ScrollView mScrollView;
	private MyProgressDialog mMyProgressDialog;
	/**
	 * Carries the server reply from handler to the worker thread in runnable.
	 */
	private JSONObject mJsonObject;
	private long mStartTime, mEndTime;
	private TimeCount mTimeCount;
	/**
	 * A set, so submitting the same question twice counts it once when the score counts unanswered
	 * questions.
	 */
	private Set<Integer> mAnsweredPositions = new HashSet<>();

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_examination;
	}

	@Override
	public void initWeight() {
		mDetector = new GestureDetector(this);
		mTxtCount = (TextView) findViewById(R.id.activity_practice_count);
		mTxtTime = (TextView) findViewById(R.id.activity_practice_time);
		mWebView = (WebView) findViewById(R.id.activity_practice_content);
		mWebSettings = mWebView.getSettings();
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mTxtType = (TextView) findViewById(R.id.activity_practice_type);
		mListView = (MyListView) findViewById(R.id.activity_practice_answer);
		mTxtErrorCount = (TextView) findViewById(R.id.activity_examination_error_count);
		mScrollView = (ScrollView) findViewById(R.id.scroll_content);

		// mType is both the subject filter and the points per question. With mType 2, 50 questions
		// are drawn and each wrong one costs 2 points.
		mType = getIntent().getExtras().getInt("type");
		mQuestionInfos = DaoSession.getInstance_2(ExaminationActivity.this)
				.queryArray("QuestionInfo", QuestionInfo.class,
						" subject = " + mType, null);
		// With nothing stored for this subject, the content is hidden behind a progress dialog
		// until the download finishes.
		if (mQuestionInfos == null || mQuestionInfos.size() == 0) {
			mScrollView.setVisibility(View.GONE);
			mStartTime = System.currentTimeMillis();
			mMyProgressDialog = new MyProgressDialog(this, "正在更新最新题目");
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
			String url = getString(R.string.server_ip)
					+ getString(R.string.queryQuestionList) + "?subject="
					+ mType;
			VolleyService.doGet(url, handler, 0);
		} else {
			// Draws distinct indices. Null means the bank holds fewer than 100 / mType questions,
			// so the exam cannot start.
			mInts = randomCommon(0, mQuestionInfos.size(), 100 / mType);
			if (mInts == null) {
				ToastUtils.centerToast(this, "题库题目不足,无法开始考试");
				finish();
				return;
			}
			List<QuestionInfo> questionInfos = new ArrayList<>();

			for (int i = 0; i < mInts.length; i++) {
				questionInfos.add(mQuestionInfos.get(mInts[i]));
			}
			// Replaces the list's contents in place, so it keeps only the drawn questions, in draw
			// order.
			mQuestionInfos.clear();
			mQuestionInfos.addAll(questionInfos);

			// 45 minutes, ticking once a second into mTxtTime.
			mTimeCount = new TimeCount(45 * 60 * 1000, 1000, mTxtTime);
			mTimeCount.start();

			initData();
		}
	}

	/**
	 * Receives VolleyService replies and also the empty message runnable sends on failure. That
	 * message has arg1 0, so it takes the failure branch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// arg1 == 1 marks a successful request; any other value closes the dialog, says so
				// and leaves the screen.
				if (1 == msg.arg1) {
					mJsonObject = (JSONObject) msg.obj;

					// Parsing and database writes run off the main thread; finishHandler brings
					// control back.
					new Thread(runnable).start();
				} else {
					mMyProgressDialog.dismiss();
					ToastUtils.centerToast(ExaminationActivity.this, "题库更新失败");
					finish();
				}
			} catch (Exception e) {
				mMyProgressDialog.dismiss();
				e.printStackTrace();
			}
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			try {
				mQuestionInfos = JSON.parseArray(
						mJsonObject.getString("data"), QuestionInfo.class);
				// Deletes this subject's rows before inserting the downloaded ones, so repeated
				// downloads do not pile up duplicates.
				DaoSession.getInstance_2(ExaminationActivity.this).delete(
						"QuestionInfo", " subject = " + mType);
				for (QuestionInfo questionInfo : mQuestionInfos) {
					DaoSession.getInstance_2(ExaminationActivity.this).insert(
							"QuestionInfo", QuestionInfo.class, questionInfo);

				}

				finishHandler.sendEmptyMessage(0);

			} catch (Exception e) {
				// Routes a parse or database failure into the dismiss, toast and finish path of
				// handler.
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the main thread once the new questions are stored, then draws and starts the exam
	 * the same way initWeight does.
	 */
	Handler finishHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mEndTime = System.currentTimeMillis();
			// Logs how many milliseconds passed from the request to this point.
			Log.v("==========", (mEndTime - mStartTime) + "");
			mMyProgressDialog.dismiss();
			mScrollView.setVisibility(View.VISIBLE);
			mInts = randomCommon(0, mQuestionInfos.size(), 100 / mType);
			if (mInts == null) {
				ToastUtils.centerToast(ExaminationActivity.this, "题库题目不足,无法开始考试");
				finish();
				return;
			}
			List<QuestionInfo> questionInfos = new ArrayList<>();

			for (int i = 0; i < mInts.length; i++) {
				questionInfos.add(mQuestionInfos.get(mInts[i]));
			}
			mQuestionInfos.clear();
			mQuestionInfos.addAll(questionInfos);

			mTimeCount = new TimeCount(45 * 60 * 1000, 1000, mTxtTime);
			mTimeCount.start();

			initData();
		};
	};

	private void initData() {
		mCurrentQuestion = mQuestionInfos.get(mCurrentPosition);
		// The counter is 1-based: position 0 of 50 shows "1/50".
		mTxtCount.setText(mCurrentPosition + 1 + "/" + mQuestionInfos.size());

		// Content with an image goes through loadDataWithBaseURL. Other content has its p and br
		// tags stripped before loadData.
		if (mCurrentQuestion.getContent().contains("<img")) {
			mWebView.loadDataWithBaseURL(null, mCurrentQuestion.getContent(),
					"text/html", "charset=utf-8", null);
		} else {
			mWebView.loadData(mCurrentQuestion.getContent().replace("<p>", "")
					.replace("</p>", "").replace("<br />", ""),
					"text/html;charset=utf-8", null);
		}

		mQuestionOpListInfos = JSON.parseArray(
				mCurrentQuestion.getQuestionOptionList(),
				QuestionOpListInfo.class);
		// Type 1 is shown as single choice and type 2 as multiple choice. Type 3 swaps the parsed
		// options for two fixed labels, right and wrong. Any other type keeps the parsed options
		// and leaves the label unchanged.
		switch (mCurrentQuestion.getType()) {
		case 1:
			mTxtType.setText("单");
			break;

		case 2:
			mTxtType.setText("多");
			break;

		case 3:

			mTxtType.setText("判");
			mQuestionOpListInfos = new ArrayList<>();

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

		// A new adapter is built for every question shown.
		mAnswerAdapter = new AnswerAdapter(ExaminationActivity.this,
				mCurrentQuestion.getType(), mQuestionOpListInfos);
		mListView.setAdapter(mAnswerAdapter);
	}

	public void toFinish(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so onFinish cannot open a dialog after the activity is gone.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	// 收藏
	public void toCollect(View v) {
		if (mQuestionInfos != null && mQuestionInfos.size() > 0) {
			CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
			collectOrErrorInfo.setType(1);
			collectOrErrorInfo.setQuestion_id(mQuestionInfos.get(
					mCurrentPosition).getId());

			CollectOrErrorInfo collect = DaoSession.getInstance_2(this)
					.query(
							"CollectOrErrorInfo",
							CollectOrErrorInfo.class,
							" type = 1 and question_id="
									+ collectOrErrorInfo.getQuestion_id());
			if (collect == null || collect.getQuestion_id() == 0) {
				DaoSession.getInstance_2(this).insert(
						"CollectOrErrorInfo", CollectOrErrorInfo.class,
						collectOrErrorInfo);
			}

			ToastUtils.centerToastWithPic(ExaminationActivity.this, "收藏成功",
					R.drawable.icon_toast_sucess);

		}

	}

	public void toCommit(View v) {
		int i = 0;

		List<QuestionOpListInfo> chooseQuestionOpListInfos = new ArrayList<>();

		// Pairs the i-th selection flag with the i-th option purely by iteration position.
		for (Boolean isChecked : AnswerAdapter.mIsSelectedMap.values()) {
			if (isChecked) {
				chooseQuestionOpListInfos.add(mQuestionOpListInfos.get(i));
			}
			i++;
		}
		if (chooseQuestionOpListInfos.size() == 0) {
			ToastUtils.centerToast(this, "您还没有选择答案");
			return;
		}

		// Builds both sides by joining labels. Choosing A and C gives "AC", which matches when the
		// answer list holds A then C.
		StringBuffer chooseSb = new StringBuffer();
		for (QuestionOpListInfo questionOpListInfo : chooseQuestionOpListInfos) {
			chooseSb.append(questionOpListInfo.getLabel());
		}

		List<AnswerList> answerLists = JSON.parseArray(
				mCurrentQuestion.getAnswerList(), AnswerList.class);
		StringBuffer answerSb = new StringBuffer();
		for (AnswerList answerList : answerLists) {
			answerSb.append(answerList.getLabel());
		}
		if (!chooseSb.toString().equals(answerSb.toString())) {
			// A mismatch stores a type-2 record for this question if none exists, then raises the
			// on-screen error count.
			CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
			collectOrErrorInfo.setType(2);
			collectOrErrorInfo.setQuestion_id(mQuestionInfos.get(
					mCurrentPosition).getId());

			CollectOrErrorInfo collect = DaoSession.getInstance_2(this)
					.query(
							"CollectOrErrorInfo",
							CollectOrErrorInfo.class,
							" type = 2 and question_id="
									+ collectOrErrorInfo.getQuestion_id());
			if (collect == null || collect.getQuestion_id() == 0) {
				DaoSession.getInstance_2(this).insert(
						"CollectOrErrorInfo", CollectOrErrorInfo.class,
						collectOrErrorInfo);
			}
			mErrorCount++;
			mTxtErrorCount.setText("错题" + mErrorCount);
		}

		mAnsweredPositions.add(mCurrentPosition);
		mCurrentPosition++;
		// The exam ends when submitting moves the index past the last question. Questions skipped
		// by swiping or buttons were never submitted, so they count as wrong.
		if (mQuestionInfos.size() == mCurrentPosition) {
			if (mTimeCount != null) {
				mTimeCount.cancel();
			}
			// With 50 questions, mType 2, 3 wrong answers and 2 never submitted: 100 - (3 + 2) * 2
			// = 90, which passes because the threshold is 90 or more.
			int score = 100 - (mErrorCount + mQuestionInfos.size() - mAnsweredPositions.size()) * mType;
			String s = score >= 90 ? "恭喜您通过考试啦" : "很遗憾您没有及格,请再接再厉";
			TipDialog tipDialog = new TipDialog(ExaminationActivity.this,
					"您的得分为" + score + "," + s);
			tipDialog.show();
			tipDialog.setListener(new TipDialog.ITipDialogListener() {

				@Override
				public void clickRight() {
					finish();
				}

				@Override
				public void clickLeft() {
					finish();

				}
			});
			// Returning here keeps initData from reading an index equal to the list size.
			return;
		}
		initData();

	}

	/**
	 * Returns the text after the last '/', lowercased with the default locale. "a/b/Pic.PNG" gives
	 * "pic.png". A string without '/' is returned whole. Null, empty or a trailing '/' gives "".
	 */
	public static String getFileNameFromUrl(String url) {
		String back = "";
		if (url != null && url.length() > 0) {
			if (!url.contains("/")) {
				back = url;
			} else {
				int p = url.lastIndexOf('/');
				if (p > -1 && p < url.length()) {
					back = url.substring(url.lastIndexOf("/") + 1);
				}
			}
		}
		return back.toLowerCase(Locale.getDefault());
	}

	/**
	 * Returns n distinct ints from [min, max), with max excluded. Returns null when n > max - min
	 * or max < min. It redraws until a value not yet picked comes up.
	 */
	public static int[] randomCommon(int min, int max, int n) {
		int[] result = null;
		if (n > (max - min) || max < min) {
			return result;
		}
		result = new int[n];
		int count = 0;
		while (count < n) {
			// With min 0 and max 10, Math.random() * 10 is in [0, 10) and the cast gives 0 to 9.
			// Redraws grow as n nears the range size; n 0 returns an empty array.
			int num = (int) (Math.random() * (max - min)) + min;
			boolean flag = true;
			// compare only with the numbers already picked
			for (int j = 0; j < count; j++) {
				if (num == result[j]) {
					flag = false;
					break;
				}
			}
			if (flag) {
				result[count] = num;
				count++;
			}
		}
		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward swipe of more than 100 pixels (start x 500, end x 350 gives 150) moves
		// forward; a rightward one moves back. Either stops at the ends with a toast.
		if (e1.getX() - e2.getX() > 100) {
			if (mCurrentPosition == mQuestionInfos.size() - 1) {
				ToastUtils.centerToast(this, "已到达最后一题");
			} else {
				mCurrentPosition++;
				initData();
			}
			return true;

		} else if (e1.getX() - e2.getX() < -100) {
			if (mCurrentPosition == 0) {
				ToastUtils.centerToast(this, "已到达第一题");
			} else {
				mCurrentPosition--;
				initData();
			}
			return true;
		}

		return false;
	}

	/**
	 * Moves without grading, so the question is not added to mAnsweredPositions.
	 */
	public void toUp(View v) {
		if (mCurrentPosition == 0) {
			ToastUtils.centerToast(this, "已到达第一题");
		} else {
			mCurrentPosition--;
			initData();
		}
	}

	public void toNext(View v) {
		if (mCurrentPosition == mQuestionInfos.size() - 1) {
			ToastUtils.centerToast(this, "已到达最后一题");
		} else {
			mCurrentPosition++;
			initData();
		}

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
		// Feeds the detector before the child views handle the event, so swipes also register over
		// the scrolling content; normal dispatch still follows.
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);

	}

	/**
	 * Scores the exam when time runs out and updates the given TextView on each tick.
	 */
	class TimeCount extends CountDownTimer {
		TextView btn = null;

		public TimeCount(long millisInFuture, long countDownInterval,
				TextView btn) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
			this.btn = btn;
		}

		public void onFinish() { // 计时完毕
			// Counts every question from the current position to the end as lost, plus the errors.
			// With 50 questions, position 40, 4 errors and mType 2: 100 - (10 + 4) * 2 = 72.
			int score = 100
					- (mQuestionInfos.size() - mCurrentPosition + mErrorCount)
					* mType;
			String s = score >= 90 ? "恭喜您通过考试啦" : "很遗憾您没有及格,请再接再厉";
			TipDialog tipDialog = new TipDialog(ExaminationActivity.this, "您的得分为"
					+ score + "," + s);
			tipDialog.show();
			tipDialog.setListener(new TipDialog.ITipDialogListener() {

				@Override
				public void clickRight() {
					finish();
				}

				@Override
				public void clickLeft() {
					finish();

				}
			});
		}

		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Shows the remaining time as formatted by DateHelper.
			btn.setText(DateHelper.covertDiffMillisToTimeStr(millisUntilFinished));

		}
	}
}
