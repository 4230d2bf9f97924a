/*
 * Runs a timed mock exam: it loads the question pool for the subject passed as "type" from the
 * local database, or downloads and caches it first when the pool is empty, then draws a random
 * subset, shows one question at a time and checks each submitted answer against the stored answer
 * list. The download path goes through handler, then a background runnable that rewrites the
 * cached rows, then finishHandler, which repeats the sampling, timer start and first display of
 * the cached path in initWeight. Scoring is triggered either after the last submission or when the
 * 45-minute TimeCount ends, and showScore posts the result and marks the exam committed.
 * mCurrentPosition, mCorrect and the static selection map of AnswerAdapter are shared by the
 * navigation and submission methods.
 */
package com.renrifen.driving.personal.edition.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.AnswerAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.AnswerList;
import com.renrifen.driving.personal.edition.model.CollectOrErrorInfo;
import com.renrifen.driving.personal.edition.model.QuestionInfo;
import com.renrifen.driving.personal.edition.model.QuestionOpListInfo;
import com.renrifen.driving.personal.edition.util.DateHelper;
import com.renrifen.driving.personal.edition.util.FileDownloadHelper;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ExaminationActivity extends BaseActivity {

    /**
     * Read from the "type" extra. It filters QuestionInfo rows by subject and sets the question
     * count to 100 / mType. It is also the points lost per question not answered correctly, so 1
     * gives 100 questions at 1 point each and 2 gives 50 at 2.
     */
    private int                       mType;
    private TextView                  mTxtCount, mTxtTime, mTxtType, mTxtErrorCount;
    private WebView                   mWebView;
    private WebSettings               mWebSettings;
    private MyListView                mListView;

    private GestureDetector           mDetector;
    private List<QuestionInfo>        mQuestionInfos;

    private QuestionInfo              mCurrentQuestion;
    private List<QuestionOpListInfo>  mQuestionOpListInfos;

    private AnswerAdapter             mAnswerAdapter;

    /**
     * Index into the sampled mQuestionInfos; it reaches size only after the last submission, which
     * triggers scoring.
     */
    private int                       mCurrentPosition = 0;
    /**
     * Only used to log how long downloading and caching the pool took.
     */
    private long                      mStartTime, mEndTime;
    /**
     * Indices drawn by randomCommon into the full pool, in the order the questions are shown.
     */
    private int[]                     mInts;
    /**
     * Counts every wrong submission and is shown in mTxtErrorCount; score() uses mCorrect instead.
     */
    private int                       mErrorCount      = 0;
    /**
     * One entry per sampled question, created on the first submission. It stays null if time runs
     * out before any answer, in which case score() counts none correct.
     */
    private boolean[]                 mCorrect;
    private FileDownloadHelper        mFileDownloadHelper;

    private TimeCount                 mTimeCount;
    /**
     * Set by showScore so that toFinish leaves without asking.
     */
    private boolean                   isCommit;

    private KProgressHUD              mKProgressHUD;
    /**
     * Holds the last response from either the question download or the score post; the runnable
     * reads the download response from here on its own thread.
     */
    private JSONObject                mJsonObject;

    private ScrollView                mScrollView;
    private int                       mSubjectId;

    /**
     * Runs when the countdown ends. Questions not answered correctly count as missed.
     * Example: 50 questions, mType 2, 37 answered correctly gives 100 - 13 * 2 = 74.
     */
    Handler timeOverHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            showScore(score());
        }
    };

    /**
     * Receives the result of the score post; only a successful response is kept, and nothing is
     * shown to the user.
     */
    Handler scoreHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try{
                if (VolleyService.SUCCESS == msg.arg1){
                    mJsonObject = (JSONObject) msg.obj;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };



    /**
     * Receives the question download and also the runnable's failure signal, which arrives with
     * arg1 0 and so takes the error branch and closes the activity.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            mKProgressHUD.dismiss();
            try
            {
                // An arg1 of 1 carries the response; parsing and database writes move to a
                // separate thread so they do not run on this one.
                if (1 == msg.arg1)
                {

                    mJsonObject = (JSONObject) msg.obj;
                    new Thread(runnable).start();
                }
                else
                {
                    ToastUtils.centerToast(ExaminationActivity.this, "题库更新失败");
                    finish();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses the "data" array, replaces every cached row for this subject with it, then hands over
     * to finishHandler. Any exception instead sends an empty message to handler, ending the exam
     * with the update-failed toast.
     */
    Runnable runnable   = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    mQuestionInfos = JSON.parseArray(mJsonObject.getString("data"), QuestionInfo.class);
                                    // Old rows for the subject are deleted before inserting, so
                                    // repeated downloads leave no duplicates.
                                    DaoSession.getInstance(ExaminationActivity.this).delete("QuestionInfo", " subject = " + mType);
                                    for (QuestionInfo questionInfo : mQuestionInfos)
                                    {
                                        DaoSession.getInstance(ExaminationActivity.this).insert("QuestionInfo", QuestionInfo.class, questionInfo);
                                    }
                                    finishHandler.sendEmptyMessage(0);
                                }
                                catch (Exception e)
                                {
                                    handler.sendEmptyMessage(0);
                                    e.printStackTrace();
                                }
                            }
                        };

    /**
     * Continues the download path: logs the time since the request started, reveals the content
     * and runs the same sampling, timer start and first display as the cached branch of
     * initWeight.
     */
    Handler   finishHandler = new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    mEndTime = System.currentTimeMillis();
                                    Log.v("==========", "" + (mEndTime - mStartTime));
                                    mKProgressHUD.dismiss();
                                    mScrollView.setVisibility(View.VISIBLE);
                                    // Draws up to 100 / mType distinct indices, then keeps only those
                                    // questions in mQuestionInfos, in draw order.
                                    mInts = randomCommon(0, mQuestionInfos.size(), Math.min(mQuestionInfos.size(), 100 / mType));
                                    List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
                                    for (int i = 0; i < mInts.length; i++)
                                    {
                                        questionInfos.add(mQuestionInfos.get(mInts[i]));
                                    }
                                    mQuestionInfos.clear();
                                    mQuestionInfos.addAll(questionInfos);

                                    // 45 * 60 * 1000 = 2,700,000 ms, and onTick updates mTxtTime
                                    // every 1000 ms.
                                    mTimeCount = new TimeCount(45 * 60 * 1000, 1000, mTxtTime);
                                    mTimeCount.start();

                                    initData();
                                }
                            };

    @Override
    public int activityLayoutRes()
    {
        return R.layout.activity_examination;
    }

    @Override
    public void initWeight()
    {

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
        Bundle bundle = getIntent().getExtras();

        // type selects the question subject and the scoring; subjectId is only sent with the
        // score.
        mType = bundle.getInt("type");
        mSubjectId = bundle.getInt("subjectId");

        // A missing or empty cached pool triggers a download; the content stays hidden until
        // finishHandler shows it.
        mQuestionInfos = DaoSession.getInstance(ExaminationActivity.this).queryArray("QuestionInfo", QuestionInfo.class, " subject = " + mType, null);
        if (mQuestionInfos == null || mQuestionInfos.size() == 0)
        {
            mScrollView.setVisibility(View.GONE);
            mStartTime = System.currentTimeMillis();
            mKProgressHUD = KProgressUtil.showLoadingDialog(ExaminationActivity.this, "正在更新题库");
            String url = getString(R.string.server_ip) + getString(R.string.queryQuestionList) + "?subject=" + mType;
            VolleyService.doGet(url, handler, 0);
        }
        else
        {
            // Example: a pool of 300 rows with mType 2 draws 50 distinct indices, while a pool of
            // 30 with mType 1 draws all 30 in shuffled order.
            mInts = randomCommon(0, mQuestionInfos.size(), Math.min(mQuestionInfos.size(), 100 / mType));
            List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
            for (int i = 0; i < mInts.length; i++)
            {
                questionInfos.add(mQuestionInfos.get(mInts[i]));
            }
            mQuestionInfos.clear();
            mQuestionInfos.addAll(questionInfos);

            mTimeCount = new TimeCount(45 * 60 * 1000, 1000, mTxtTime);
            mTimeCount.start();
            initData();
        }

    }

    /**
     * Shows the question at mCurrentPosition: counter, body, type marker and a fresh AnswerAdapter
     * over its options. It is called on first display and after every move or submission.
     */
    private void initData()
    {
        mCurrentQuestion = mQuestionInfos.get(mCurrentPosition);
        mTxtCount.setText(mCurrentPosition + 1 + "/" + mQuestionInfos.size());

        // HTML with images goes through loadDataWithBaseURL unchanged; other content has paragraph
        // and line-break tags stripped before loadData.
        if (mCurrentQuestion.getContent().contains("<img"))
        {
            mWebView.loadDataWithBaseURL(null, mCurrentQuestion.getContent(), "text/html", "charset=utf-8", null);
        }
        else
        {
            mWebView.loadData(mCurrentQuestion.getContent().replace("<p>", "").replace("</p>", "").replace("<br />", ""), "text/html;charset=utf-8", null);
        }

        // Options come from the question's JSON option list. Type 3 discards them and uses two
        // fixed options with empty content, so their labels are what toCommit compares with the
        // answer labels.
        mQuestionOpListInfos = JSON.parseArray(mCurrentQuestion.getQuestionOptionList(), QuestionOpListInfo.class);
        switch (mCurrentQuestion.getType())
        {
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

            default:
                break;
        }

        // toCommit reads the selections from the static AnswerAdapter.mIsSelectedMap, not from
        // this instance.
        mAnswerAdapter = new AnswerAdapter(ExaminationActivity.this, mCurrentQuestion.getType(), mQuestionOpListInfos);
        mListView.setAdapter(mAnswerAdapter);
    }

    /**
     * The timer is cancelled once leaving is confirmed, so onFinish cannot post a score after
     * that. Without a submitted score, leaving asks for confirmation first.
     */
    public void toFinish(View view)
    {
        if (!isCommit)
        {

            TipDialog tipDialog = new TipDialog(ExaminationActivity.this, "你本次考试还未交卷,确定退出吗?");
            tipDialog.show();
            tipDialog.setListener(new TipDialog.ITipDialogListener()
            {

                @Override
                public void clickRight()
                {
                    if (mTimeCount != null)
                    {
                        mTimeCount.cancel();
                    }
                    finish();
                }

                @Override
                public void clickLeft()
                {

                }
            });
        }
        else
        {
            finish();
        }
    }

    /**
     * Cancelling here stops onFinish from posting to timeOverHandler after the activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        if (mTimeCount != null)
        {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Saves the current question as a type 1 record unless one already exists. A null result or a
     * question_id of 0 is treated as no record, and the success toast shows either way.
     */
    public void toCollect(View view)
    {
        if (mQuestionInfos != null && mQuestionInfos.size() > 0)
        {
            CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
            collectOrErrorInfo.setType(1);
            collectOrErrorInfo.setQuestion_id(mQuestionInfos.get(mCurrentPosition).getId());
            CollectOrErrorInfo collect = DaoSession.getInstance(ExaminationActivity.this).query("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 1 and question_id="
                    + collectOrErrorInfo.getQuestion_id());
            if (collect == null || collect.getQuestion_id() == 0)
            {
                DaoSession.getInstance(ExaminationActivity.this).insert("CollectOrErrorInfo", CollectOrErrorInfo.class, collectOrErrorInfo);
            }
            ToastUtils.centerToastWithPic(ExaminationActivity.this, "收藏成功", R.drawable.icon_toast_sucess);
        }

    }

    /**
     * Collects the checked options and compares their joined labels with the joined labels of the
     * answer list. A wrong answer is recorded as a type 2 record, the result is stored in
     * mCorrect, and the exam moves on.
     */
    public void toCommit(View view)
    {

        List<QuestionOpListInfo> chooseQuestionOpListInfos = new ArrayList<>();
        int i = 0;
        // Relies on the map's values iterating in option order, since i is used as the option
        // index.
        for (boolean isChecked : AnswerAdapter.mIsSelectedMap.values())
        {
            if (isChecked)
            {
                chooseQuestionOpListInfos.add(mQuestionOpListInfos.get(i));
            }
            i++;
        }

        if (chooseQuestionOpListInfos.size() == 0)
        {
            ToastUtils.centerToast(ExaminationActivity.this, "您还没有选择答案");
        }
        else
        {
            // Example: with options labelled A and C checked this gives "AC", which matches only
            // an answer list labelled A then C, so order and count must both agree.
            StringBuffer chooseSb = new StringBuffer();
            for (QuestionOpListInfo questionOpListInfo : chooseQuestionOpListInfos)
            {
                chooseSb.append(questionOpListInfo.getLabel());
            }

            List<AnswerList> answerLists = JSON.parseArray(mCurrentQuestion.getAnswerList(), AnswerList.class);

            StringBuffer answerSb = new StringBuffer();
            for (AnswerList answerList : answerLists)
            {
                answerSb.append(answerList.getLabel());
            }
            // A wrong answer adds an error record only if none exists for the question, the same
            // check toCollect uses for type 1.
            if (!chooseSb.toString().equals(answerSb.toString()))
            {
                CollectOrErrorInfo collectOrErrorInfo = new CollectOrErrorInfo();
                collectOrErrorInfo.setType(2);
                collectOrErrorInfo.setQuestion_id(mQuestionInfos.get(mCurrentPosition).getId());
                CollectOrErrorInfo collect = DaoSession.getInstance(ExaminationActivity.this).query("CollectOrErrorInfo", CollectOrErrorInfo.class, " type = 2 and question_id="
                        + collectOrErrorInfo.getQuestion_id());
                if (collect == null || collect.getQuestion_id() == 0)
                {
                    DaoSession.getInstance(ExaminationActivity.this).insert("CollectOrErrorInfo", CollectOrErrorInfo.class, collectOrErrorInfo);
                }
                mErrorCount++;
                mTxtErrorCount.setText("错题" + mErrorCount);
            }

            if (mCorrect == null)
            {
                mCorrect = new boolean[mQuestionInfos.size()];
            }
            mCorrect[mCurrentPosition] = chooseSb.toString().equals(answerSb.toString());

            // The position advances whether the answer was right or wrong. After the last question
            // the score is 100 minus mType per question not answered correctly, e.g. 50 questions
            // with 4 not correct gives 92.
            mCurrentPosition++;

            if (mQuestionInfos.size() == mCurrentPosition)
            {
                showScore(score());
            }
            else
            {
                initData();
            }
        }
    }

    /**
     * 100 minus mType for each question not answered correctly (its last answer counts).
     */
    private int score()
    {
        int correct = 0;
        for (int i = 0; mCorrect != null && i < mCorrect.length; i++)
        {
            if (mCorrect[i])
            {
                correct++;
            }
        }
        // Unanswered questions count as wrong. For example, running out of time with no submission
        // and 25 questions at mType 4 gives 100 - 25 * 4 = 0.
        return 100 - (mQuestionInfos.size() - correct) * mType;
    }

    /**
     * Cancels the timer first so a later onFinish cannot score again, posts the score, then shows
     * it; 90 or more counts as a pass. Both dialog buttons close the activity.
     */
    private void showScore(int score)
    {
        if (mTimeCount != null)
        {
            mTimeCount.cancel();
        }

        String s = "恭喜您通过考试啦";
        if (score < 90)
        {
            s = "很遗憾您没有及格,请再接再厉";

        }

        TipDialog tipDialog = new TipDialog(ExaminationActivity.this, "您的得分为" + score + "," + s);

        // isCommit is set once the score post is sent, whatever its outcome, so toFinish
        // afterwards leaves without confirmation.
        commitScore(score);

        isCommit = true;
        tipDialog.show();
        tipDialog.setListener(new TipDialog.ITipDialogListener()
        {

            @Override
            public void clickRight()
            {
                finish();
            }

            @Override
            public void clickLeft()
            {
                finish();
            }
        });
    }

    /**
     * Posts the score with the token, subjectId and the current local time formatted as yyyy-MM-dd
     * HH:mm:ss; scoreHandler receives the reply.
     */
    private void commitScore(int score){

        String avtUrl = getString(R.string.server_ip) + getString(R.string.insertTraineeScores);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("scores", score + ""));
        params.add(new BasicNameValuePair("subjectId", mSubjectId + ""));
        params.add(new BasicNameValuePair("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        VolleyService.doPost(avtUrl, params, scoreHandler, 0);
    }

    /**
     * Returns the text after the last '/', lower-cased in the default locale. For example,
     * "a/b/Q1.PNG" gives "q1.png", "a/" gives "", and null or empty input gives "".
     */
    public static String getFileNameFromUrl(String url)
    {
        String back = "";
        if (url != null && url.length() > 0)
        {
            if (!url.contains("/"))
            {
                back = url;
            }
            else
            {
                int p = url.lastIndexOf('/');
                if (p > -1 && p < url.length())
                {
                    back = url.substring(url.lastIndexOf("/") + 1);
                }

            }
        }
        return back.toLowerCase(Locale.getDefault());
    }

    /**
     * Countdown that writes the remaining time into the given TextView on each tick and, at the
     * end, posts to timeOverHandler, which scores the exam.
     */
    class TimeCount extends CountDownTimer
    {
        TextView btn = null;

        public TimeCount(long millisInFuture, long countDownInterval, TextView btn)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            this.btn = btn;
        }

        @Override
        public void onFinish()
        {// 计时完毕时触发
            timeOverHandler.sendEmptyMessage(1);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            btn.setText(DateHelper.covertDiffMillisToTimeStr(millisUntilFinished));
        }
    }

    // Picks n distinct random numbers in [min, max); null if the range is too small
    public static int[] randomCommon(int min, int max, int n)
    {
        if (n > (max - min) || max < min)
        {
            return null;
        }

        int[] result = new int[n];
        int count = 0;

        // Rejection sampling: a number already drawn is discarded and drawn again, so the loop
        // slows as n approaches max - min. An n of 0 returns an empty array.
        while (count < n)
        {
            // Math.random() lies in [0, 1), so num lies in [min, max); for example, min 0 and max
            // 10 give 0 to 9.
            int num = (int) (Math.random() * (max - min)) + min;
            boolean flag = true;
            for (int j = 0; j < count; j++)
            {
                if (num == result[j])
                {
                    flag = false;
                    break;
                }
            }
            if (flag)
            {
                result[count] = num;
                count++;
            }
        }
        return result;
    }

    /**
     * Moves back one question without submitting; at the first question it only shows a toast.
     */
    public void toUp(View view)
    {
        if (mCurrentPosition == 0)
        {
            ToastUtils.centerToast(ExaminationActivity.this, "已到达第一题");
        }
        else
        {
            mCurrentPosition--;
            initData();
        }

    }

    /**
     * Moves forward without submitting, so a skipped question counts as not correct unless it is
     * answered later; at the last question it only shows a toast.
     */
    public void toNext(View view)
    {
        if (mCurrentPosition == mQuestionInfos.size() - 1)
        {
            ToastUtils.centerToast(ExaminationActivity.this, "已到达最后一题");
        }
        else
        {
            mCurrentPosition++;
            initData();
        }
    }
}
