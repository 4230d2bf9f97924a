/*
 * Runs a practice screen for one subject's question bank, chosen by the intent extra "type". It
 * reads that subject's questions from the local database. When there are none, it downloads them
 * through VolleyService, parses and stores them on a background thread, and then shows them
 * through the chain handler, runnable and finishHandler. initData draws the question at
 * mCurrentPosition. The navigation buttons and horizontal flings change that index and call
 * initData again. toCommit compares the chosen option labels with the answer labels. onStop saves
 * the index per subject, and initWeight reads it back on the next visit.
 */
package com.renrifen.driving.personal.edition.activity;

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
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.AnswerAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.http.VolleyService;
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
 * 
 * <pre>
 *    desc   : 习题页面
 * </pre>
 */
public class PracticeActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private final int SEND_WHAT_DOWN_IMG_COMPELETE = 3;
	private TextView mTxtCount, mTxtDestail,mTxtDestailTitle, mTxtType;
	private WebView mWebView;
	private WebSettings mWebSettings;
	private MyListView mListView;
	private AnswerAdapter mAnswerAdapter;
	private Button mBtn;
	private ScrollView mScrollView;
	/**
	 * mType is the subject number from the intent; only 1 and 2 have a preference key.
	 * mCurrentPosition is a zero-based index into mQuestionInfos.
	 */
	private int mType, mCurrentPosition = 0;
	/**
	 * Set to true on every path where this code closes the progress dialog itself. Any other
	 * dismissal, such as the user cancelling, leaves it false, and the dismiss listener then
	 * closes the page.
	 */
	private boolean mIsFinish;
	/**
	 * Options of the current question, one per answer row; toCommit matches selection indices
	 * against this list.
	 */
	private List<QuestionOpListInfo> mQuestionOpListInfos;
	private List<QuestionInfo> mQuestionInfos;
	/**
	 * Download result handed from handler to runnable, which parses its "data" array.
	 */
	private JSONObject mJsonObject;
	private MyProgressDialog mMyProgressDialog;
	private long mStartTime, mEndTime;
	private QuestionInfo mCurrentQuestion;
	private GestureDetector mDetector;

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
		// 题目类型
		mType = getIntent().getExtras().getInt("type");
		// Restores the saved index for subjects 1 and 2; any other subject starts at question 0.
		switch (mType) {
		case 1:
			mCurrentPosition = SharedPreferencesUtil.getIntPreferences(this, "subject_one");
			break;
		case 2:
			mCurrentPosition = SharedPreferencesUtil.getIntPreferences(this, "subject_fouth");
			break;
		default:
			break;
		}
		
		// 初始化数据
		mQuestionInfos = DaoSession.getInstance(this).queryArray("QuestionInfo",QuestionInfo.class, " subject = " + mType,null);
		// Empty local bank: hide the content, show a progress dialog and start the download. The
		// content is drawn later by finishHandler.
		if (mQuestionInfos == null || mQuestionInfos.size() == 0) {
			mScrollView.setVisibility(View.GONE);
			mStartTime = System.currentTimeMillis();
			mMyProgressDialog = new MyProgressDialog(this, "正在更新最新题目");
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
			mMyProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (!mIsFinish) {
						finish();
						// Uses the same lock as runnable's delete-and-insert batch, so this
						// cleanup of the subject's rows cannot interleave with it.
						synchronized (PracticeActivity.this) {
							DaoSession.getInstance(PracticeActivity.this).delete("QuestionInfo", " subject = " + mType);
						}
					}
				}
			});
			// 获取习题列表
			String url = this.getString(R.string.server_ip) + this.getString(R.string.queryQuestionList) + "?subject=" + mType;
			VolleyService.doGet(url, handler, 0);
		} else {
			// Offers to resume, showing the saved index as a one-based number: a saved 4 reads as
			// question 5. "Restart" resets the index to 0 and redraws. initData below already
			// draws the saved question either way.
			if (mCurrentPosition > 0) {
				TipDialog tipDialog = new TipDialog(PracticeActivity.this,
						"您上次做到第" + (mCurrentPosition + 1) + "题,是否继续?");
				tipDialog.show();
				tipDialog.setRightText("继续");
				tipDialog.setLeftText("重新开始");
				tipDialog.setListener(new TipDialog.ITipDialogListener() {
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

	/**初始化数据*/
	private void initData() {
		mBtn.setVisibility(View.VISIBLE);
		// Requires mCurrentPosition to lie in 0..size-1, including a value restored from
		// preferences.
		mCurrentQuestion = mQuestionInfos.get(mCurrentPosition);
		// Counter is one-based: index 0 of 50 questions shows "1/50".
		mTxtCount.setText(mCurrentPosition + 1 + "/" + mQuestionInfos.size());
		// 题目内容
		if(mCurrentQuestion.getContent().contains("<img")){
			mWebView.loadDataWithBaseURL(null,mCurrentQuestion.getContent(), "text/html", "charset=utf-8", null);
		}else{
			mWebView.loadData(mCurrentQuestion.getContent().replace("<p>", "").replace("</p>", "").replace("<br />", ""), "text/html;charset=utf-8", null);
		}
		
		Log.v("====content", mCurrentQuestion.getContent());
		mQuestionOpListInfos = JSON.parseArray(mCurrentQuestion.getQuestionOptionList(), QuestionOpListInfo.class);
		mTxtDestail.setText("题目详解:" + mCurrentQuestion.getQuestionExplain());

		// Type 3 (true/false) discards the parsed options and builds two rows labelled 对 and 错, so
		// the chosen label can be compared with the answer labels. Types other than 1 to 3 keep
		// the parsed options and leave the type label unchanged.
		switch (mCurrentQuestion.getType()) {
		case 1:
			// 单选
			mTxtType.setText("单");
			break;
		case 2:
			// 多选
			mTxtType.setText("多");
			break;
		case 3:
			// 判断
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
		// 赋值答案
		mAnswerAdapter = new AnswerAdapter(PracticeActivity.this,mCurrentQuestion.getType(), mQuestionOpListInfos);
		mListView.setAdapter(mAnswerAdapter);
	}
	
	// 关闭页面
	public void toFinish(View view) {
		finish();
	}

	// 查看详解
	public void toDetails(View view) {
		// Toggles the explanation and switches the title text between "详解" and "收起" to match.
		if (mTxtDestail.isShown()) {
			mTxtDestail.setVisibility(View.GONE);
			mTxtDestailTitle.setText("详解");
		} else {
			mTxtDestail.setVisibility(View.VISIBLE);
			mTxtDestailTitle.setText("收起");
		}
	}

	/**
	 * 收藏
	 * */
	public void toCollect(View view) {
		// Guards against an empty bank, for example while the download is still running.
		if (mQuestionInfos != null&& mQuestionInfos.size() > 0) {
			CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
			collectOrErrorInfo.setType(1);
			collectOrErrorInfo.setQuestion_id(mQuestionInfos.get(mCurrentPosition).getId());
			// Type 1 marks a favourite. A missing row, or one whose question id is 0, counts as
			// absent, so each question is stored at most once. The success toast appears either
			// way.
			CollectOrErrorInfo collect = DaoSession.getInstance(this).query("CollectOrErrorInfo",CollectOrErrorInfo.class," type = 1 and question_id="+ collectOrErrorInfo.getQuestion_id());
			if (collect == null || collect.getQuestion_id() == 0) {
				DaoSession.getInstance(this).insert("CollectOrErrorInfo",CollectOrErrorInfo.class, collectOrErrorInfo);
			}
			ToastUtils.centerToastWithPic(this, "收藏成功", R.drawable.icon_toast_sucess);
		}
	}

	/**
	 * 提交答案
	 * */
	public void toCommit(View view) {
		// 获取选中答案
		List<QuestionOpListInfo> chooseQuestionOpListInfos = new ArrayList<QuestionOpListInfo>();
		int i = 0;
		// Pairs the i-th map value, in iteration order, with the i-th option.
		for (boolean isChecked : AnswerAdapter.mIsSelectedMap.values()) {
			if (isChecked) {
				chooseQuestionOpListInfos.add(mQuestionOpListInfos.get(i));
			}
			i++;
		}
		if (chooseQuestionOpListInfos.size() == 0) {
			ToastUtils.centerToast(this, "您还没有选择答案");
		} else {
			// Joins the chosen labels: choosing A and C gives "AC". The answer labels are joined
			// the same way, so both the set and the order must match.
			StringBuffer chooseSb = new StringBuffer();
			for (QuestionOpListInfo questionOpListInfo : chooseQuestionOpListInfos) {
				chooseSb.append(questionOpListInfo.getLabel());
			}
			// 正确答案
			List<AnswerList> answerLists = JSON.parseArray(mCurrentQuestion.getAnswerList(), AnswerList.class);
			StringBuffer answerSb = new StringBuffer();
			for (AnswerList answerList : answerLists) {
				answerSb.append(answerList.getLabel());
			}

			// A correct answer advances to the next question. A wrong one shows the explanation,
			// has the adapter mark the right answer, hides the submit button and records the
			// question once as an error entry (type 2).
			if (chooseSb.toString().equals(answerSb.toString())) {
				mCurrentPosition++;
				if (mQuestionInfos.size() == mCurrentPosition) {
					// 停留在最后一题,避免保存越界的位置
					mCurrentPosition--;
					ToastUtils.centerToast(this, "已完成最后一题");
				} else {
					initData();
				}
			} else {
				mTxtDestail.setVisibility(View.VISIBLE);
				mTxtDestailTitle.setText("收起详解");
				mAnswerAdapter.setError(answerSb.toString());
				mBtn.setVisibility(View.GONE);

				CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
				collectOrErrorInfo.setType(2);
				collectOrErrorInfo.setQuestion_id(mQuestionInfos.get(mCurrentPosition).getId());
				CollectOrErrorInfo collect = DaoSession.getInstance(this).query("CollectOrErrorInfo",CollectOrErrorInfo.class,
						" type = 2 and question_id=" + collectOrErrorInfo.getQuestion_id());
				if (collect == null || collect.getQuestion_id() == 0) {
					DaoSession.getInstance(this).insert("CollectOrErrorInfo",CollectOrErrorInfo.class, collectOrErrorInfo);
				}
			}
		}
	}

	/**
	 * Receives the download result from VolleyService and runs on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A response that arrives after the page began finishing is ignored. arg1 == VolleyService.SUCCESS
				// marks success.
				if (!isFinishing()) {
					if (VolleyService.SUCCESS == msg.arg1) { // 请求习题列表成功
						// Parsing and database writes run on a worker thread so the main thread is
						// not blocked.
						mJsonObject = (JSONObject) msg.obj;
						// 解析并保存题目
						new Thread(runnable).start();
					} else {
						// A failed download leaves no questions to show, so the screen closes.
						mIsFinish = true;
						mMyProgressDialog.dismiss();
						finish();
					}
				}
			} catch (Exception e) {
				// Setting mIsFinish first keeps the dismiss listener from closing the page or
				// deleting rows.
				mIsFinish = true;
				mMyProgressDialog.dismiss();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Replaces mQuestionInfos with the downloaded list. Under the activity lock it deletes the
	 * subject's stored questions and inserts the new ones. It then posts to finishHandler so
	 * drawing happens on the main thread.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				mQuestionInfos = JSON.parseArray(mJsonObject.getString("data"),
						QuestionInfo.class);
				synchronized (PracticeActivity.this) {
					//先清除原先题目
					DaoSession.getInstance(PracticeActivity.this).delete("QuestionInfo"," subject = " + mType);
					for (QuestionInfo questionInfo : mQuestionInfos) {
						// Stops inserting once the page is closing; the dismiss listener then
						// deletes the partial set under the same lock.
						if (isFinishing()) {
							break;
						}
						DaoSession.getInstance(PracticeActivity.this).insert("QuestionInfo",QuestionInfo.class, questionInfo);
					}
				}
				finishHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				mIsFinish = true;
				mMyProgressDialog.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs on the main thread after storage completes. It logs the elapsed download time, marks
	 * the download complete so the dialog's dismiss listener keeps the page, reveals the content
	 * and draws the current question.
	 */
	Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {
			mEndTime = System.currentTimeMillis();
			Log.v("==========", mEndTime - mStartTime + "");
			mMyProgressDialog.dismiss();
			mIsFinish = true;
			mScrollView.setVisibility(View.VISIBLE);
			initData();
		}
	};
	
	@Override
	protected void onStop() {
		// Saves the index under the same keys initWeight reads; other subjects are not saved.
		switch (mType) {
		case 1:
			SharedPreferencesUtil.setIntPreferences(PracticeActivity.this, "subject_one", mCurrentPosition);
			break;
		case 2:
			SharedPreferencesUtil.setIntPreferences(PracticeActivity.this, "subject_fouth", mCurrentPosition);
			break;
		default:
			break;
		}
		super.onStop();
	}
	
	/**
	 * 
	 * 从网络图片中获取文件名
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileNameFromUrl(String url) {
		String back = "";
		if (url != null) {
			if (url.length() > 0) {
				if (!url.contains("/")) { // 判断是否有“/”
					back = url;
				} else {
					int p = url.lastIndexOf('/');
					if (p > -1 && p < url.length()) {
						back = url.substring(url.lastIndexOf("/") + 1);
					}
				}
			}
		}
		return back.toLowerCase(Locale.getDefault());
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		boolean result = true; 
		// Only horizontal distance counts; velocities are ignored. Start x 400 and end x 250 gives
		// 150 > 100, so the swipe moves to the next question. A swipe of 100 px or less in either
		// direction returns false.
		if (e1.getX() - e2.getX() > 100) {
			if(mCurrentPosition == (mQuestionInfos.size()-1)){
				ToastUtils.centerToast(this, "已到达最后一题");	
			}else{
				mCurrentPosition++;
				initData();
			}
		} else if (e1.getX() - e2.getX() < -100) {
			// A left-to-right swipe moves back, stopping with a toast at the first question.
			if(mCurrentPosition==0){
				ToastUtils.centerToast(this, "已到达第一题");
			}else{
				mCurrentPosition--;
				initData();
			}
		} else {
			result = false;
		}
		return result;
	}

	//上一题
	public void toUp(View view){
		if(mCurrentPosition==0){
			ToastUtils.centerToast(this, "已到达第一题");
		}else{
			mCurrentPosition--;
			// Collapses the explanation before drawing the previous question.
			mTxtDestail.setVisibility(View.GONE);
			initData();
		}
	}
	
	//下一题
	public void toNext(View view){
		// Stops at the last index, size - 1, so initData never reads past the list.
		if (mCurrentPosition == (mQuestionInfos.size() - 1)) {
			ToastUtils.centerToast(this, "已到达最后一题");
		} else {
			mCurrentPosition++;
			mTxtDestail.setVisibility(View.GONE);
			initData();
		}
	}
	
	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is fed to the detector before normal dispatch, so flings over child views
		// are still seen. The detector's result is ignored, so the children still receive the
		// event.
		this.mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Touches no child consumed reach the detector again; its result decides whether this
        // activity consumes them.
        return this.mDetector.onTouchEvent(event);
	}
}
