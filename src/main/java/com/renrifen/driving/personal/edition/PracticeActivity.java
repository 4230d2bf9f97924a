/*
 * Runs a practice session for one driving-test subject, taken from the intent's "type" extra,
 * showing one question at a time from a locally stored list. initWeight restores the saved
 * position and queries the local table. If the table is empty, it downloads the questions: handler
 * receives the result, runnable parses and stores them off the main thread, and finishHandler
 * reveals the screen. Every navigation path (toUp, toNext, onFling, a correct toCommit) changes
 * mCurrentPosition and then calls initData to re-render. onStop writes the position back so the
 * next visit can resume.
 */
package com.renrifen.driving.personal.edition;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The gesture listener is only used to turn horizontal flings into question navigation; every
 * other callback declines the event.
 */
public class PracticeActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Questions for the current subject, in stored order, indexed by mCurrentPosition. They are
	 * either read from the database or replaced by runnable after a download.
	 */
	private List<QuestionInfo> mQuestionInfos;
	private QuestionInfo mCurrentQuestion;
	/**
	 * Options currently on screen. toCommit maps checked adapter rows back to this list by index,
	 * so it must stay in the same order the adapter received.
	 */
	private List<QuestionOpListInfo> mQuestionOpListInfos;
	private TextView mTxtDestail, mTxtDestailTitle;
	private WebView mWebView;
	private WebSettings mWebSettings;
	private MyListView mListView;
	private TextView mTxtCount;
	private TextView mTxtType;
	private Button mBtn;
	private ScrollView mScrollView;
	private AnswerAdapter mAnswerAdapter;
	private MyProgressDialog mMyProgressDialog;
	private final int SEND_WHAT_DOWN_IMG_COMPELETE = 3;

	private GestureDetector mDetector;
	/**
	 * Subject number used in three places: the SQL filter, the preference key for saved progress,
	 * and the download URL.
	 */
	private int mType;
	private boolean mIsFinish;// 是否已完成下载,未完成时关闭对话框将直接关闭Activity
	/**
	 * Used only to log how long the download and storage took.
	 */
	private long mStartTime, mEndTime;
	/**
	 * Carries the downloaded response from handler to runnable.
	 */
	private JSONObject mJsonObject;
	/**
	 * Zero-based index into mQuestionInfos; it is shown as one higher.
	 */
	private int mCurrentPosition = 0;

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
		mScrollView = (ScrollView) findViewById(R.id.scroll_content);
		mBtn = (Button) findViewById(R.id.practice_btn);
		mDetector = new GestureDetector(this);
		mType = getIntent().getExtras().getInt("type");
		// Only subjects 1 and 2 have a saved position. Any other type starts at 0, and onStop
		// never saves its progress.
		switch (mType) {
		case 1:
			mCurrentPosition = SharedPreferencesUtil.getIntPreferences(this,
					"subject_one");
			break;
		case 2:
			mCurrentPosition = SharedPreferencesUtil.getIntPreferences(this,
					"subject_fouth");
			break;
		default:
			break;
		}
		// The subject filter is built by concatenating the int mType into the where clause.
		mQuestionInfos = DaoSession.getInstance_2(this).queryArray(
				"QuestionInfo", QuestionInfo.class, " subject = " + mType,
				null);
		// An empty local store triggers a download. The question area stays hidden until
		// finishHandler makes it visible.
		if (mQuestionInfos == null || mQuestionInfos.size() == 0) {
			mScrollView.setVisibility(View.GONE);
			mStartTime = System.currentTimeMillis();
			mMyProgressDialog = new MyProgressDialog(this, "正在更新最新题目");
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
			// If the dialog closes before the download is stored, the listener closes the screen
			// and deletes any rows written so far. finish() comes first so that runnable's
			// isFinishing check stops its insert loop and releases the shared lock, which the
			// delete waits on.
			mMyProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (!mIsFinish) {
								finish();
								synchronized (PracticeActivity.this) {
									DaoSession.getInstance_2(PracticeActivity.this)
											.delete("QuestionInfo", " subject = " + mType);
								}
							}
						}
					});
			// For example, subject 2 produces server_ip + queryQuestionList + "?subject=2".
			String url = getString(R.string.server_ip)
					+ getString(R.string.queryQuestionList) + "?subject="
					+ mType;
			VolleyService.doGet(url, handler, 0);
		} else {
			// initData on the next line runs immediately with the saved position, so "continue"
			// (right) needs no action. "Restart" (left) resets to 0 and renders again. A stored 9
			// is offered as question 10.
			if (mCurrentPosition > 0) {
				TipDialog mDialog = new TipDialog(this, "您上次做到第"
						+ (mCurrentPosition + 1) + "题,是否继续?");
				mDialog.show();
				mDialog.setRightText("继续");
				mDialog.setLeftText("重新开始");
				mDialog.setListener(new TipDialog.ITipDialogListener() {

					@Override
					public void clickRight() {
					}

					@Override
					public void clickLeft() {
						mCurrentPosition = 0;
						initData();
					}
				});
			}
			initData();
		}
	}

	/**
	 * Treats arg1 == 1 as success with a JSONObject in obj. Parsing and database writes are moved
	 * to a worker thread so the main thread is not held up.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// Ignores results that arrive after the screen has started closing.
				if (!PracticeActivity.this.isFinishing()) {
					if (1 == msg.arg1) {
						mJsonObject = (JSONObject) msg.obj;
						new Thread(runnable).start();
					} else {
						// A failed download leaves no questions to show, so the screen closes. The
						// flag is set before dismiss so the dismiss listener keeps the stored rows.
						mIsFinish = true;
						mMyProgressDialog.dismiss();
						finish();
					}
				}
			} catch (Exception e) {
				// Setting the flag before dismissing stops the dismiss listener from closing the
				// screen or deleting rows.
				mIsFinish = true;
				mMyProgressDialog.dismiss();
				e.printStackTrace();
			}
		};
	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				 // The "data" field holds the question array. It replaces the list that initData
				 // later reads.
				 mQuestionInfos = JSON.parseArray(mJsonObject.getString("data"), QuestionInfo.class);
				 // Same lock as the dismiss listener's delete, so a cancel cannot delete rows in
				 // the middle of this rewrite.
				 synchronized (PracticeActivity.this) {
					// Existing rows for the subject are removed first, so the table holds exactly
					// the downloaded set.
					DaoSession.getInstance_2(PracticeActivity.this).delete("QuestionInfo", " subject = " + mType);
					for (QuestionInfo mQuestionInfo : mQuestionInfos) {
						// Stops early once the screen is closing; the dismiss listener then
						// deletes the partial set.
						if (isFinishing()) {
							break;
						}
						DaoSession.getInstance_2(PracticeActivity.this).insert("QuestionInfo",QuestionInfo.class,mQuestionInfo);
					}
				 }
				 // Views may only be touched on the main thread, so showing the questions is
				 // posted to finishHandler.
				 finishHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				mIsFinish = true;
				mMyProgressDialog.dismiss();
				e.printStackTrace();
			}
		}
	};
	Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {
			mEndTime = System.currentTimeMillis();
			// Logs elapsed milliseconds since the download began.
			Log.v("==========",mEndTime - mStartTime+"");
			mMyProgressDialog.dismiss();
			mIsFinish = true;
			mScrollView.setVisibility(View.VISIBLE);
			initData();
		};
	};

	/**
	 * Requires a non-empty list and an in-range mCurrentPosition. It rebuilds the counter,
	 * content, explanation, type badge and a fresh adapter.
	 */
	private void initData() {
		mBtn.setVisibility(View.VISIBLE);
		mCurrentQuestion = mQuestionInfos.get(mCurrentPosition);
		// For example, position 4 of 50 questions shows "5/50".
		mTxtCount.setText(mCurrentPosition + 1 + "/" + mQuestionInfos.size());
		// Content containing an img tag is loaded unchanged. Other content has <p>, </p> and <br
		// /> removed before loading.
		if (mCurrentQuestion.getContent().contains("<img")) {
			mWebView.loadDataWithBaseURL(null, mCurrentQuestion.getContent(),
					"text/html", "charset=utf-8", null);
		} else {
			mWebView.loadData(
					mCurrentQuestion.getContent().replace("<p>", "")
							.replace("</p>", "").replace("<br />", ""),
					"text/html;charset=utf-8", null);
		}
		Log.v("====content", mCurrentQuestion.getContent());

		mQuestionOpListInfos = JSON.parseArray(
				mCurrentQuestion.getQuestionOptionList(),
				QuestionOpListInfo.class);
		mTxtDestail.setText("题目详解:" + mCurrentQuestion.getQuestionExplain());
		// Types 1 and 2 are single and multiple choice and keep their parsed options. Type 3
		// (true/false) discards them for two fixed options labelled 对 and 错, so such questions'
		// answer labels must use those characters to match in toCommit.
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
			QuestionOpListInfo questionOpListInfo = new QuestionOpListInfo();
			questionOpListInfo.setLabel("对");
			questionOpListInfo.setContent("");
			QuestionOpListInfo questionOpListInfo1 = new QuestionOpListInfo();
			questionOpListInfo1.setLabel("错");
			questionOpListInfo1.setContent("");
			mQuestionOpListInfos.add(questionOpListInfo);
			mQuestionOpListInfos.add(questionOpListInfo1);
			break;

		default:
			break;
		}
		// A new adapter per question. toCommit reads its selections back through the static
		// AnswerAdapter.mIsSelectedMap.
		mAnswerAdapter = new AnswerAdapter(this, mCurrentQuestion.getType(),
				mQuestionOpListInfos);
		mListView.setAdapter(mAnswerAdapter);
	}

	/**
	 * 关闭页面
	 * 
	 * @param view
	 */
	public void toFinish(View view) {
		finish();
	}

	/**
	 * 展开或收起详解
	 * 
	 * @param view
	 */
	public void toDetails(View view) {
		// isShown is also false when an ancestor is hidden; in that case this branch reveals the
		// explanation.
		if (mTxtDestail.isShown()) {
			mTxtDestail.setVisibility(View.GONE);
			mTxtDestailTitle.setText("详解");
		} else {
			mTxtDestail.setVisibility(View.VISIBLE);
			mTxtDestailTitle.setText("收起详解");
		}
	}

	/**
	 * 收藏
	 * 
	 * @param view
	 */
	public void toCollect(View view) {
		// Adds a favourite (type 1) only if no row exists for this question. The query counts as
		// empty when it returns null or a row with question_id 0. The success toast appears either
		// way, so repeated taps add nothing.
		if (mQuestionInfos != null && mQuestionInfos.size() > 0) {
			CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
			collectOrErrorInfo.setType(1);
			collectOrErrorInfo.setQuestion_id(mQuestionInfos.get(
					mCurrentPosition).getId());
			CollectOrErrorInfo mCollectOrErrorInfo = DaoSession.getInstance_2(
					this).query(
					"CollectOrErrorInfo",
					CollectOrErrorInfo.class,
					" type = 1 and question_id="
							+ collectOrErrorInfo.getQuestion_id());
			if (mCollectOrErrorInfo == null
					|| mCollectOrErrorInfo.getQuestion_id() == 0) {
				DaoSession.getInstance_2(this).insert("CollectOrErrorInfo",
						CollectOrErrorInfo.class, collectOrErrorInfo);
			}
			ToastUtils.centerToastWithPic(this, "收藏成功",
					R.drawable.icon_toast_sucess);
		}
	}

	/**
	 * 提交
	 * 
	 * @param view
	 */
	public void toCommit(View view) {
		// Pairs each selection flag with the option at the same position, relying on the map's
		// iteration order matching option order. With options labelled A–D, checking the second
		// and fourth gives "BD".
		int aInt = 0;
		List<QuestionOpListInfo> mChooseQuestionOpListInfos = new ArrayList<QuestionOpListInfo>();
		for (Boolean isChecked : AnswerAdapter.mIsSelectedMap.values()) {
			if (isChecked) {
				mChooseQuestionOpListInfos.add(mQuestionOpListInfos.get(aInt));
			}
			aInt++;
		}
		if (mChooseQuestionOpListInfos.size() == 0) {
			ToastUtils.centerToast(this, "您还没有选择答案");
		} else {
			StringBuffer sb = new StringBuffer();
			for (QuestionOpListInfo questionOpListInfo : mChooseQuestionOpListInfos) {
				sb.append(questionOpListInfo.getLabel());
			}
			List<AnswerList> answerLists = JSON.parseArray(
					mCurrentQuestion.getAnswerList(), AnswerList.class);
			StringBuffer sb1 = new StringBuffer();
			for (AnswerList answerList : answerLists) {
				sb1.append(answerList.getLabel());
			}
			// The concatenated labels must equal the answer labels exactly, order included, so
			// "DB" would not match "BD".
			if (sb.toString().equals(sb1.toString())) {
				if (mQuestionInfos.size() == mCurrentPosition + 1) {
					ToastUtils.centerToast(this, "已完成最后一题");
				} else {
					mCurrentPosition = mCurrentPosition + 1;
					initData();
				}
			} else {
				// A wrong answer reveals the explanation, has the adapter mark the correct labels,
				// and hides the submit button until initData shows it on another question. It also
				// records the question once as an error (type 2).
				mTxtDestail.setVisibility(View.VISIBLE);
				mTxtDestailTitle.setText("收起详解");
				mAnswerAdapter.setError(sb1.toString());
				mBtn.setVisibility(View.GONE);
				CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
				collectOrErrorInfo.setType(2);
				collectOrErrorInfo.setQuestion_id(mQuestionInfos.get(
						mCurrentPosition).getId());
				CollectOrErrorInfo mCollectOrErrorInfo = DaoSession
						.getInstance_2(this)
						.query("CollectOrErrorInfo",
								CollectOrErrorInfo.class,
								" type = 2 and question_id="
										+ collectOrErrorInfo.getQuestion_id());
				if (mCollectOrErrorInfo == null
						|| mCollectOrErrorInfo.getQuestion_id() == 0) {
					DaoSession.getInstance_2(this).insert("CollectOrErrorInfo",
							CollectOrErrorInfo.class, collectOrErrorInfo);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// Saves progress per subject so the next initWeight can offer to resume.
		switch (mType) {
		case 1:
			SharedPreferencesUtil.setIntPreferences(this, "subject_one",
					mCurrentPosition);
			break;
		case 2:
			SharedPreferencesUtil.setIntPreferences(this, "subject_fouth",
					mCurrentPosition);
			break;
		default:
			break;
		}
		super.onStop();
	}

	/**
	 * 从URL中获取小写的文件名
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileNameFromUrl(String filename) {
		String back = "";
		if (filename != null && filename.length() > 0) {
			if (!filename.contains("/")) {
				back = filename;
			} else {
				int dex = filename.lastIndexOf('/');
				if ((dex > -1) && (dex < (filename.length()))) {
					back = filename.substring(filename.lastIndexOf("/") + 1);
				}
			}
		}
		return back.toLowerCase(Locale.getDefault());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		// A horizontal travel of more than 100 pixels counts as a swipe. Moving left advances and
		// moving right goes back; either direction consumes the fling, even at a boundary.
		if ((e1.getX() - e2.getX()) > 100) {// 向左滑动
			if (mCurrentPosition == mQuestionInfos.size() - 1) {
				ToastUtils.centerToast(PracticeActivity.this, "已到达最后一题");
			} else {
				mCurrentPosition = mCurrentPosition + 1;
				initData();
			}
			result = true;
		} else if ((e1.getX() - e2.getX()) < -100) {// 向右滑动
			if (mCurrentPosition == 0) {
				ToastUtils.centerToast(PracticeActivity.this, "已到达第一题");
			} else {
				mCurrentPosition = mCurrentPosition - 1;
				initData();
			}
			result = true;
		}
		return result;
	}

	/**
	 * 跳转到上一题
	 * 
	 * @param view
	 */
	public void toUp(View view) {
		// Uses the same bounds as onFling: stops at the first question with a toast.
		if (mCurrentPosition == 0) {
			ToastUtils.centerToast(this, "已到达第一题");
		} else {
			mCurrentPosition = mCurrentPosition - 1;
			initData();
		}
	}

	/**
	 * 跳转到下一题
	 * 
	 * @param view
	 */
	public void toNext(View view) {
		// Stops at the last question with a toast instead of running past the end of the list.
		if (mCurrentPosition == mQuestionInfos.size() - 1) {
			ToastUtils.centerToast(this, "已到达最后一题");
		} else {
			mCurrentPosition = mCurrentPosition + 1;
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
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the detector before normal dispatch, so flings over the scroll view
		// or answer list are still seen while children keep receiving taps.
		this.mDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles only events that no child view consumed.
		return mDetector.onTouchEvent(event);
	}
}
