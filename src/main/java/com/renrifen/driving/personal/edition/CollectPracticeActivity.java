/*
 * Steps through the questions the user has bookmarked (rows with type 1), shows one at a time with
 * its options, checks a submitted answer and moves on. initData is the single loader: it
 * re-queries the bookmark rows, fetches the question at mCurrentPosition, renders its text in the
 * WebView and rebuilds the option adapter. Every navigation path (the buttons, horizontal flings
 * and a correct answer) changes mCurrentPosition and then calls initData again. Touches are routed
 * to a GestureDetector so that a swipe anywhere counts as previous or next. A wrong answer reveals
 * the explanation and records the question as a type 2 row, inserting it only when no such row is
 * found.
 */
package com.renrifen.driving.personal.edition;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.AnswerAdapter;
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

public class CollectPracticeActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	private WebView mWebView;
	private TextView mTxtDestail;
	private TextView mTxtDestailTitle;
	private GestureDetector mDetector;
	private MyListView mListView;
	private WebSettings mWebSettings;
	private final int SEND_WHAT_DOWN_IMG_COMPELETE = 3;
	private Button mBtn;
	private TextView mTxtType;
	private AnswerAdapter mAnswerAdapter;
	private TextView mTxtCount;
	/**
	 * Options shown for the current question; toCommit maps selected adapter positions back to
	 * entries here by index.
	 */
	private List<QuestionOpListInfo> mQuestionOpListInfos;
	private QuestionInfo mCurrentQuestion;
	/**
	 * Zero-based index into mCollectOrErrorInfos; the counter shows it plus one.
	 */
	private int mCurrentPosition = 0;
	private FileDownloadHelper mFileDownloadHelper;
	/**
	 * Bookmark rows, re-read on each initData call; their order sets the order of the questions.
	 */
	private List<CollectOrErrorInfo> mCollectOrErrorInfos;
	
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
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mTxtDestailTitle = (TextView) findViewById(R.id.activity_practice_destail);
		mTxtType = (TextView) findViewById(R.id.activity_practice_type);
		mListView = (MyListView) findViewById(R.id.activity_practice_answer);
		mBtn = (Button) findViewById(R.id.practice_btn);
		// Data loading needs the views found above, so it runs last.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Shows the submit button again, since a wrong answer in toCommit hides it.
		mBtn.setVisibility(View.VISIBLE);
		// Recreated on every load; the one-argument constructor takes this activity as the
		// listener, so onFling below receives the gestures.
		mDetector = new GestureDetector(this);
		mCollectOrErrorInfos = DaoSession.getInstance_2(CollectPracticeActivity.this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1", null);
		// Looks up the row at mCurrentPosition, so the position has to stay between 0 and size -
		// 1.
		mCurrentQuestion = DaoSession.getInstance_2(CollectPracticeActivity.this).query("QuestionInfo", QuestionInfo.class, " id = "+mCollectOrErrorInfos.get(mCurrentPosition).getQuestion_id());
		// For the third of seven rows this reads 3/7.
		mTxtCount.setText(mCurrentPosition + 1 + "/"
				+ mCollectOrErrorInfos.size());
		// HTML with images goes through loadDataWithBaseURL; other content has its paragraph and
		// break tags stripped before loadData.
		if (mCurrentQuestion.getContent().contains("<img")) {
			mWebView.loadDataWithBaseURL(null, mCurrentQuestion.getContent(), "text/html", "charset=utf-8", null);
		} else {
			mWebView.loadData(mCurrentQuestion.getContent().replace("<p>", "").replace("</p>", "").replace("<br />", ""),
					"text/html;charset=utf-8", null);

		}
		mQuestionOpListInfos = JSON.parseArray(
				mCurrentQuestion.getQuestionOptionList(),
				QuestionOpListInfo.class);
		mTxtDestail.setText("题目详解:" + mCurrentQuestion.getQuestionExplain());

		// Types 1 and 2 keep the parsed options, and type 3 replaces them with two fixed labels
		// and empty content; any other type keeps the parsed list and leaves the type label
		// unchanged.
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
			QuestionOpListInfo left = new QuestionOpListInfo();
			left.setLabel("对");
			left.setContent("");
			QuestionOpListInfo right = new QuestionOpListInfo();
			right.setLabel("错");
			right.setContent("");
			mQuestionOpListInfos.add(left);
			mQuestionOpListInfos.add(right);
			break;
		}
		// A fresh adapter for each question starts it with no previous selection.
		mAnswerAdapter = new AnswerAdapter(CollectPracticeActivity.this, mCurrentQuestion.getType(), mQuestionOpListInfos);
		mListView.setAdapter(mAnswerAdapter);
	}

	public void toFinish(View v) {
		finish();
	}

	public void toDetails(View v) {
		// Toggles the explanation and flips the title between the show and hide wording.
		if (mTxtDestail.isShown()) {
			mTxtDestail.setVisibility(View.GONE);
			mTxtDestailTitle.setText("详解");
		} else {
			mTxtDestail.setVisibility(View.VISIBLE);
			mTxtDestailTitle.setText("收起详解");
		}
	}

	public void toCollect(View v) {
		// 收藏
		CollectOrErrorInfo info = new CollectOrErrorInfo();
		info.setType(1);
		info.setQuestion_id(mCurrentQuestion.getId());
		
		// Inserts only when no bookmark row exists for this question, and a returned row whose
		// question id is 0 counts as none; the success toast appears either way.
		CollectOrErrorInfo temp = DaoSession.getInstance_2(CollectPracticeActivity.this).query("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1 and question_id="+info.getQuestion_id());
		if (temp == null || temp.getQuestion_id() == 0) {
			DaoSession.getInstance_2(CollectPracticeActivity.this).insert("CollectOrErrorInfo", CollectOrErrorInfo.class, info);
		}
		ToastUtils.centerToastWithPic(CollectPracticeActivity.this, "收藏成功", R.drawable.icon_toast_sucess);
	}

	public void toCommit(View v) {
		// i counts entries in AnswerAdapter.mIsSelectedMap, and each true value picks the option
		// at the same index, so the map's iteration order has to match the option order.
		int i = 0;
		List<QuestionOpListInfo> choose_questionoptionlist = new ArrayList<QuestionOpListInfo>();
		for (Boolean value : AnswerAdapter.mIsSelectedMap.values()) {
			if (value) {
				choose_questionoptionlist.add(mQuestionOpListInfos.get(i));
			}
			i++;
		}
		if (choose_questionoptionlist.size() != 0) {
			// 选择的答案
			StringBuffer selectBuf = new StringBuffer();
			for (QuestionOpListInfo info : choose_questionoptionlist) {
				// Labels are joined in that order; choosing A and C gives AC, which must equal the
				// joined labels of the answer list exactly.
				selectBuf.append(info.getLabel());
			}
			List<AnswerList> answerLists = JSON.parseArray(
					mCurrentQuestion.getAnswerList(), AnswerList.class);
			// 正确的答案
			StringBuffer rightBuf = new StringBuffer();
			for (AnswerList info : answerLists) {
				rightBuf.append(info.getLabel());
			}
			// 比较两边是否相等
			if (selectBuf.toString().equals(rightBuf.toString())) {
				// With 5 questions, a correct answer at position 4 makes it 5, equal to the size,
				// so the screen closes instead of loading.
				mCurrentPosition++;
				if (mCollectOrErrorInfos.size() == mCurrentPosition) {
					ToastUtils.centerToast(CollectPracticeActivity.this, "已完成最后一题");
					finish();
				} else {
					initData();
				}
			} else {
				// The explanation opens, the adapter is given the right labels, and the submit
				// button stays hidden until the next load.
				mTxtDestail.setVisibility(View.VISIBLE);
				mTxtDestailTitle.setText("收起详解");
				mAnswerAdapter.setError(rightBuf.toString());
				mBtn.setVisibility(View.GONE);
				// 记录答错的值
				CollectOrErrorInfo info = new CollectOrErrorInfo();
				info.setType(2);
				info.setQuestion_id(mCurrentQuestion.getId());

				// Same check as in toCollect, but for type 2 rows.
				CollectOrErrorInfo temp = DaoSession.getInstance_2(CollectPracticeActivity.this)
						.query("CollectOrErrorInfo", CollectOrErrorInfo.class," type = 2 and question_id="+ info.getQuestion_id());
				if (temp == null || temp.getQuestion_id() == 0) {
					DaoSession.getInstance_2(CollectPracticeActivity.this).insert("CollectOrErrorInfo", CollectOrErrorInfo.class, info);
				}
			}
		} else {
			ToastUtils.centerToast(CollectPracticeActivity.this, "您还没有选择答案");
		}

	}

	/**
	 * Takes the text after the last slash and lowercases it with the default locale: a/b/Photo.PNG
	 * gives photo.png, a string with no slash is kept whole, and null, empty or a trailing slash
	 * give an empty string.
	 */
	public static String getFileNameFromUrl(String url) {
		// 通过 ‘/’ 判断文件名
		String filename = "";
		if (url != null && url.length() > 0) {
			if (!url.contains("/")) {
				filename = url;
			} else {
				int index = url.lastIndexOf('/');
				if (index > -1 && index < url.length()) {
					filename = url.substring(url.lastIndexOf("/") + 1);
				}
			}
		}
		return filename.toLowerCase(Locale.getDefault());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		// Start x minus end x: a swipe from 400 to 250 gives 150, over 100, so it goes to the next
		// question, while a rightward swipe goes back; movement of 100 pixels or less either way
		// returns false.
		if (e1.getX() - e2.getX() > 100.0f) {
			// At either end only a toast is shown, but the fling still counts as handled.
			if (mCurrentPosition == mCollectOrErrorInfos.size() - 1) {
				ToastUtils.centerToast(CollectPracticeActivity.this, "已到达最后一题");
			} else {
				mCurrentPosition++;
				initData();
			}
			result = true;
		} else if (e1.getX() - e2.getX() < -100.0f) {
			if (mCurrentPosition == 0) {
				ToastUtils.centerToast(CollectPracticeActivity.this, "已到达第一题");
			} else {
				mCurrentPosition--;
				initData();
			}
			result = true;
		}
		return result;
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
		// The detector sees every event before children such as the WebView and list consume it;
		// its return value is ignored so normal dispatch still happens.
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/**
	 * Same bounds rule as a rightward fling.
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
	 * Same bounds rule as a leftward fling.
	 */
	public void toNext(View v) {
		if (mCurrentPosition == mCollectOrErrorInfos.size() - 1) {
			ToastUtils.centerToast(CollectPracticeActivity.this, "已到达最后一题");
		} else {
			mCurrentPosition++;
			initData();
		}
	}
}
