/*
 * Runs a practice session over the questions saved as wrong answers. initWeight loads the
 * remove-after-correct preference and every type 2 record once, then initData renders the question
 * at mCurrentPosition. Each render looks the question up by id, shows its content in the WebView,
 * builds the option list and binds a new AnswerAdapter. Swipes, the previous and next buttons, and
 * a correct commit only change mCurrentPosition and call initData again. toCommit compares the
 * chosen option labels with the stored answer, then either advances or reveals the explanation and
 * records the question as wrong.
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
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WorryPracticeActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    private TextView mTxtCount;
    private TextView mTxtType;
    private TextView mTxtDestail;
    private TextView mTxtDestailTitle;
    private MyListView mListView;
    private WebView mWebView;
    private WebSettings mWebSettings;
    // 手势识别
    private GestureDetector mDetector;
    private Button mBtn;
    /**
     * Index into mCollectOrErrorInfos of the question on screen. Swipes and buttons keep it
     * between 0 and size minus 1; the commit path finishes the activity when it reaches size.
     */
    private int mCurrentPosition = (int) (0);
    private QuestionInfo mCurrentQuestion;
    /**
     * Options of the current question in display order; toCommit maps selection positions back to
     * entries of this list by index.
     */
    private List<QuestionOpListInfo> mQuestionOpListInfos;
    /**
     * 是否移除已做
     */
    private boolean mIsRemove;
    /**
     * 错题数据
     */
    private List<CollectOrErrorInfo> mCollectOrErrorInfos;
    private AnswerAdapter mAnswerAdapter;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_practice;
    }

    @Override
    public void initWeight() {
        // The activity itself is the listener, so onFling receives the swipes; events reach the
        // detector through dispatchTouchEvent and onTouchEvent.
        mDetector = new GestureDetector(this);
        mTxtCount = (TextView) findViewById(R.id.activity_practice_count);
        mTxtDestail = (TextView) findViewById(R.id.activity_practice_destail_content);
        mWebView = (WebView) findViewById(R.id.activity_practice_content);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setDefaultTextEncodingName("utf-8");
        // Uses cached content when available and the network otherwise, which covers images
        // referenced by the question HTML.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mTxtDestailTitle = (TextView) findViewById(R.id.activity_practice_destail);
        mTxtType = (TextView) findViewById(R.id.activity_practice_type);
        mListView = (MyListView) findViewById(R.id.activity_practice_answer);
        mBtn = (Button) findViewById(R.id.practice_btn);
        // Defaults to true, so a correctly answered question is removed from the error records
        // unless the user turned that setting off.
        mIsRemove = SharedPreferencesUtil.getBooleanPreferences(this, "removeError", true);
        // Loaded only once, so later deletes in toCommit do not shrink this list and positions
        // stay stable for the whole session.
        mCollectOrErrorInfos = DaoSession.getInstance(this).queryArray("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = " + (int) (2), null);
        initData();
    }

    private void initData() {
        // Shows the submit button again, since a wrong answer hides it for the previous question.
        mBtn.setVisibility(View.VISIBLE);
        mCurrentQuestion = DaoSession.getInstance(this).query("QuestionInfo", QuestionInfo.class, " id = " + mCollectOrErrorInfos.get(mCurrentPosition).getQuestion_id());
        // Shown one-based: position 0 of 12 records reads 1/12.
        mTxtCount.setText(mCurrentPosition + 1 + "/" + mCollectOrErrorInfos.size());

        // Content with an image keeps its HTML; other content has its paragraph and line-break
        // tags stripped before loading.
        if (mCurrentQuestion.getContent().contains("<img")) {
            mWebView.loadDataWithBaseURL(null, mCurrentQuestion.getContent(), "text/html", "charset=utf-8", null);
        } else {
            mWebView.loadData(mCurrentQuestion.getContent().replace("<p>", "").replace("</p>", "").replace("<br />", ""), "text/html;charset=utf-8", null);
        }

        // Options are stored as a JSON array on the question; judgement questions replace them
        // below.
        mQuestionOpListInfos = JSON.parseArray(mCurrentQuestion.getQuestionOptionList(), QuestionOpListInfo.class);
        mTxtDestail.setText("题目详解:" + mCurrentQuestion.getQuestionExplain());
        // Type 1 is single choice, 2 multiple choice and 3 judgement; any other type keeps the
        // parsed options and leaves the type label unchanged.
        switch (mCurrentQuestion.getType()) {
            case 1:
                mTxtType.setText("单");
                break;
            case 2:
                mTxtType.setText("多");
                break;
            case 3:
                mTxtType.setText("判");
                // 判断题固定为“对”“错”两个选项，内容为空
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
        // Rebinds the list with a new adapter for this question's type and options.
        mAnswerAdapter = new AnswerAdapter(this, mCurrentQuestion.getType(), mQuestionOpListInfos);
        mListView.setAdapter(mAnswerAdapter);
    }

    public void toFinish(View view) {
        finish();
    }

    public void toDetails(View view) {
        // isShown also checks that the ancestors are visible, so the toggle follows what the user
        // actually sees.
        if (mTxtDestail.isShown()) {
            mTxtDestail.setVisibility(View.GONE);
            mTxtDestailTitle.setText("详解");
        } else {
            mTxtDestail.setVisibility(View.VISIBLE);
            mTxtDestailTitle.setText("收起详解");
        }
    }

    public void toCollect(View view) {
        CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
        collectOrErrorInfo.setType(1);
        collectOrErrorInfo.setQuestion_id(mCurrentQuestion.getId());

        // Type 1 marks a collected question. The row is inserted only if no type 1 row exists for
        // this id, and a result whose question id is 0 counts as none.
        CollectOrErrorInfo collect = DaoSession.getInstance(this).query("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = " + (int) (1) + " and question_id=" + collectOrErrorInfo.getQuestion_id());
        if (collect == null || collect.getQuestion_id() == 0) {
            DaoSession.getInstance(this).insert("CollectOrErrorInfo", CollectOrErrorInfo.class, collectOrErrorInfo);
        }

        // The success toast appears whether or not a new row was inserted.
        ToastUtils.centerToastWithPic(this, "收藏成功", R.drawable.icon_toast_sucess);
    }

    public void toCommit(View view) {
        int i = 0;
        List<QuestionOpListInfo> chooseQuestionOpListInfos = new ArrayList<>();
        // The i-th selection flag is taken to belong to the i-th option, so the map's values must
        // come in option order.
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
        // Chosen labels are joined in option order: choosing A and C gives AC.
        StringBuffer chooseSb = new StringBuffer();
        for (QuestionOpListInfo questionOpListInfo : chooseQuestionOpListInfos) {
            chooseSb.append(questionOpListInfo.getLabel());
        }

        // The correct answer is built the same way from the stored answer list. The match is an
        // exact string comparison, so order matters: AC equals AC but not CA.
        List<AnswerList> answerLists = JSON.parseArray(mCurrentQuestion.getAnswerList(), AnswerList.class);
        StringBuffer answerSb = new StringBuffer();
        for (AnswerList answerList : answerLists) {
            answerSb.append(answerList.getLabel());
        }

        if (chooseSb.toString().equals(answerSb.toString())) {
            // Only the database row is deleted; the in-memory list and the position are unchanged.
            if (mIsRemove) {
                DaoSession.getInstance(this).delete("CollectOrErrorInfo", " type = " + (int) (2) + " and question_id = " + mCurrentQuestion.getId());
            }
            mCurrentPosition++;
            // A correct answer on the last question ends the activity instead of rendering past
            // the end.
            if (mCollectOrErrorInfos.size() == mCurrentPosition) {
                ToastUtils.centerToast(this, "已完成最后一题");
                finish();
                return;
            }
            initData();
        } else {
            // A wrong answer opens the explanation, has the adapter mark the correct labels, and
            // hides submit until the next render.
            mTxtDestail.setVisibility(View.VISIBLE);
            mTxtDestailTitle.setText("收起详解");
            this.mAnswerAdapter.setError(answerSb.toString());
            mBtn.setVisibility(View.GONE);

            CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
            collectOrErrorInfo.setType(2);
            collectOrErrorInfo.setQuestion_id(mCurrentQuestion.getId());

            // Same duplicate check as toCollect, but for type 2 error records.
            CollectOrErrorInfo collect = DaoSession.getInstance(this).query("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = " + (int) (2) + " and question_id=" + collectOrErrorInfo.getQuestion_id());
            if (collect == null || collect.getQuestion_id() == 0) {
                DaoSession.getInstance(this).insert("CollectOrErrorInfo", CollectOrErrorInfo.class, collectOrErrorInfo);
            }
        }
    }

    /**
     * Returns the text after the last slash, lower-cased with the default locale: img/Sign.PNG
     * gives sign.png. Null or empty input gives an empty string, and so does a trailing slash.
     */
    public static String getFileNameFromUrl(String url) {
        String back = "";
        if (url != null && url.length() > 0) {
            if (!url.contains("/")) {
                back = url;
            } else {
                int p = url.lastIndexOf('/');
                if (p > -1 && p < url.length()) {
                    back = url.substring(url
                            .lastIndexOf("/") + 1);
                }
            }
        }
        return back.toLowerCase(Locale.getDefault());
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

        // 通过左/右滑动手势切换题目
        boolean isScroller = false;
        // Start x minus end x above 100 pixels is a left swipe and moves forward: going from 400
        // to 250 gives 150. A difference below -100 moves back.
        if (motionEvent.getX() - motionEvent1.getX() > 100) {// 向左滑动
            isScroller = true;
            if (mCurrentPosition == (int) (mCollectOrErrorInfos.size() - 1)) {
                ToastUtils.centerToast(this, "已到达最后一题");
            } else {
                mCurrentPosition++;
                initData();
            }
        } else if (motionEvent.getX() - motionEvent1.getX() < -100) {// 向右滑动
            isScroller = true;
            if (mCurrentPosition == 0) {
                ToastUtils.centerToast(this, "已到达第一题");
            } else {
                mCurrentPosition--;
                initData();
            }
        }

        // True whenever the swipe passed the threshold, even if a boundary kept the position
        // unchanged.
        return isScroller;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    // 手指的触控，都会触发此方法。。
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds every event to the detector before the children handle it, so swipes over the
        // WebView or the list still change questions. The return value still comes from normal
        // dispatch.
        this.mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only receives events that no child consumed.
        return mDetector.onTouchEvent(event);
    }

    /**
     * 上一题
     *
     * @param v
     */
    public void toUp(View v) {
        // Same lower bound as onFling: shows a toast instead of moving below 0.
        if (mCurrentPosition == 0) {
            ToastUtils.centerToast(this, "已到达第一题");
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
        // Same upper bound as onFling: shows a toast on the last index instead of moving past it.
        if (mCurrentPosition == (int) (mCollectOrErrorInfos.size() - 1)) {
            ToastUtils.centerToast(this, "已到达最后一题");
        } else {
            mCurrentPosition++;
            initData();
        }
    }
}
