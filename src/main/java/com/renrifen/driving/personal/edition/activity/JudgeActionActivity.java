/*
 * Lets the user write a comment on an ordered activity, attach up to nine photos from the camera
 * or gallery, and submit it. Photos live in a list whose last entry is the "add" placeholder.
 * Tapping that entry opens a bottom popup, long-pressing any other entry removes it, and
 * onActivityResult inserts new photos just before it. On submit each real photo uploads on its own
 * thread. imageHandler collects the returned URLs into a comma-separated string and calls
 * insertJudge once every upload has replied. With no photos, insertJudge runs at once with an
 * empty URL string.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.JudgePhotoAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ActionInfo;
import com.renrifen.driving.personal.edition.model.JudgePhotoInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.util.UpLoadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 用途：评论活动
 */
public class JudgeActionActivity extends BaseActivity {

    private static final int CHOICE_PIC = 0;
    /**
     * Real photos followed by one trailing placeholder holding the add icon. Its size is the photo
     * count plus one, which every size check here relies on.
     */
    private List<JudgePhotoInfo> mJudgePhotoInfos;
    private JudgePhotoAdapter mJudgePhotoAdapter;
    private Bitmap mAddBitmap;
    private String mPhotoPath;
    private Bitmap mBitmap;
    /**
     * Request codes that route camera and gallery results in onActivityResult.
     */
    private static final int CAPIC_SUCCESS = 4;
    private static final int PICK_FILE_SUCCESS = 5;
    private GridView mGridViewPhoto;
    /**
     * A separate inflation of the layout, used only as the anchor view when showing the popup.
     */
    private View parentView;
    /**
     * Timestamp that names the camera output file. onActivityResult rebuilds the same path from
     * it, so it must not change between launching the camera and receiving its result.
     */
    private long mCurrentTime;
    private PopupWindow pop;
    private ActionInfo mActionInfo;
    private ImageView mActionImageIv;
    private TextView mActionTitleTv;
    private TextView mActionPriceTv;
    private EditText mJudgeContentEt;
    private KProgressHUD mKProgressHUD;
    private Button mBtnCommit;
    /**
     * Defaults to 0 when the extra is absent.
     */
    private int mActivityOrderId;
    private LinearLayout ll_popup;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_judge_action;
    }

    @Override
    public void initWeight() {
        // Requires the actionInfo extra, which is dereferenced below without a null check.
        mActionInfo = (ActionInfo) getIntent().getSerializableExtra("actionInfo");
        mActivityOrderId = getIntent().getIntExtra("activityOrderId", 0);
        mGridViewPhoto = (GridView) findViewById(R.id.grid_photo);
        parentView = (getLayoutInflater()).inflate(R.layout.activity_judge_action, null);
        mActionImageIv = (ImageView) findViewById(R.id.iv_action_image);
        mActionTitleTv = (TextView) findViewById(R.id.tv_action_name);
        mActionPriceTv = (TextView) findViewById(R.id.tv_action_price);
        mJudgeContentEt = (EditText) findViewById(R.id.et_judge_content);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        ImageLoaderUtils.loadImage(this, mActionInfo.getPhotoURL(), mActionImageIv, R.drawable.bg_holder);
        mActionTitleTv.setText(mActionInfo.getTitle());
        // Renders a grey label followed by a red price using HTML font tags.
        String price = "<font color=\"#999999\">" + "价格：" + "</font><font color=\"#FF0000\">¥" + mActionInfo.getAmount() + "</font>";
        mActionPriceTv.setText(Html.fromHtml(price));
        initGridPhoto();
        initPopupWindow();
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mJudgeContentEt.getText())) {
                    ToastUtils.centerToast(JudgeActionActivity.this, "请输入您的评论");
                    return;
                }
                // Disabled to block repeat submissions. It is re-enabled by the submit handler or
                // by an upload failure.
                mBtnCommit.setClickable(false);
                // Upload counter and URL buffer are reset for this attempt.
                j = 0;
                imageUrls = new StringBuffer();
                // A size of 1 means only the placeholder is present, so there is nothing to
                // upload.
                if (mJudgePhotoInfos.size() == 1) {
                    insertJudge();
                } else {
                    // Stops before the last index to skip the placeholder. For example, 3 photos
                    // make 4 entries and start 3 threads.
                    for (int i = 0; i < mJudgePhotoInfos.size() - 1; i++) {
                        Runnable runnable = new UpLoadImageTask(mJudgePhotoInfos.get(i).getPhotoURL(), imageHandler);
                        new Thread(runnable).start();
                    }
                }
            }
        });
    }

    /**
     * Called once per submission, either directly or after the last upload reply.
     */
    private void insertJudge() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(JudgeActionActivity.this, "提交评论中");
        String queryClaString = getString(R.string.server_ip) + getString(R.string.insertActivityComment);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        // URLs in the order the upload replies arrived, not grid order; empty when there are no
        // photos.
        params.add(new BasicNameValuePair("commentImgListStr", imageUrls.toString()));
        params.add(new BasicNameValuePair("content", mJudgeContentEt.getText().toString()));
        params.add(new BasicNameValuePair("activityId", mActionInfo.getId() + ""));
        params.add(new BasicNameValuePair("activityOrderId", mActivityOrderId + ""));
        VolleyService.doPost(queryClaString, params, handler, 0);
    }

    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            try {
                mKProgressHUD.dismiss();
                // arg1 of 1 counts as success; only then does the screen close.
                if (msg.arg1 == 1) {
                    ToastUtils.centerToast(JudgeActionActivity.this, "评论成功");
                    finish();
                } else {
                    ToastUtils.centerToast(JudgeActionActivity.this, "评论失败");
                }
            } catch (Exception e) {
                ToastUtils.centerToast(JudgeActionActivity.this, "评论失败");
                e.printStackTrace();
            }
            // Re-enabled in every outcome, including an exception.
            mBtnCommit.setClickable(true);
        }
    };


    private void initGridPhoto() {
        // 添加图片按钮
        mAddBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic);
        mJudgePhotoInfos = new LinkedList<>();
        JudgePhotoInfo judgePhotoInfo = new JudgePhotoInfo();
        judgePhotoInfo.setPhoto(mAddBitmap);
        mJudgePhotoInfos.add(judgePhotoInfo);
        mJudgePhotoAdapter = new JudgePhotoAdapter(this, mJudgePhotoInfos);
        mGridViewPhoto.setAdapter(mJudgePhotoAdapter);
        mGridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ten entries means nine photos plus the placeholder, which is the limit.
                if (mJudgePhotoInfos.size() == 10) {
                    ToastUtils.centerToast(JudgeActionActivity.this, "最多允许上传九张图片");
                    return;
                } else {
                    // Only the placeholder cell opens the picker; taps on photos do nothing.
                    if (position == mJudgePhotoInfos.size() - 1) {
                        ll_popup.startAnimation(AnimationUtils.loadAnimation(JudgeActionActivity.this, R.anim.action_sheet_enter));
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
        mGridViewPhoto.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder can't be removed. Returning true consumes the long press, so no
                // click follows it.
                if (!(position == mJudgePhotoInfos.size() - 1)) {
                    mJudgePhotoInfos.remove(position);
                    mJudgePhotoAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

    }


    public void initPopupWindow() {
        // 获取自定义布局文件item_popupwindows.xml的视图
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(
                R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // Android needs a background drawable before outside touches or back can dismiss the popup
        // on older versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);


        RelativeLayout parent = (RelativeLayout) view
                .findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the dimmed area around the sheet closes it.
        parent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addFromCamera();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addFromAlbum();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks add nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPIC_SUCCESS:
                    // The camera wrote to the file named in addFromCamera, so the path is rebuilt
                    // from the same mCurrentTime.
                    mPhotoPath = Environment.getExternalStorageDirectory()
                            + "/driving_personal/images/" + mCurrentTime + ".jpg";
                    mBitmap = decodeSampledBitmap(mPhotoPath);
                    break;
                case PICK_FILE_SUCCESS:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        String scheme  = uri.getScheme();
                        // Content URIs are resolved to a file path through MediaStore's DATA
                        // column, and file URIs give the path directly. Any other scheme leaves
                        // mPhotoPath unchanged.
                        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                            Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                            cursor.moveToFirst();
                            mPhotoPath = cursor.getString(0);
                            cursor.close();
                        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                            mPhotoPath = uri.getPath();
                        }
                        mBitmap = decodeSampledBitmap(mPhotoPath);
                    } else {
                        return;
                    }
                    break;
                default:
                    break;
            }
            JudgePhotoInfo judgePhotoInfo = new JudgePhotoInfo();
            judgePhotoInfo.setPhoto(mBitmap);
            judgePhotoInfo.setPhotoURL(mPhotoPath);
            // Inserting at size minus one keeps the placeholder last.
            mJudgePhotoInfos.add(mJudgePhotoInfos.size() - 1, judgePhotoInfo);
            mJudgePhotoAdapter.notifyDataSetChanged();
        }
    }

    public void addFromCamera() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored so that onActivityResult can locate the same file.
        mCurrentTime = System.currentTimeMillis();
        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                Environment.getExternalStorageDirectory() + "/driving_personal/images/" + mCurrentTime + ".jpg")));
        startActivityForResult(it, CAPIC_SUCCESS);
    }


    public void addFromAlbum() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PICK_FILE_SUCCESS);
    }

    /**
     * Reads only the image dimensions first, then decodes with a power-of-two sample size chosen
     * so the shorter side stays at least the screen width.
     */
    private Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqSize = getResources().getDisplayMetrics().widthPixels;
        int sampleSize = 1;
        // The size doubles while the next halving still covers the screen width. Example: a
        // 4000x3000 image on a 1080-pixel-wide screen gives 3000/2=1500≥1080, so the size becomes
        // 2; then 3000/4=750<1080 stops it. The photo decodes at 2000x1500.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= reqSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public void toFinish(View view) {
        finish();
    }


    /**
     * Runs on the main thread once per upload reply and takes fullUrl from the first object. j
     * counts replies: a comma follows each URL until j equals the photo count, then insertJudge
     * submits. With 3 photos, replies one and two add commas and the third submits "a,b,c".
     */
    Handler imageHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            String strMessage = (String) msg.obj;
            try {
                JSONArray photoList = new JSONArray(strMessage);
                String alarmPhotoURL = photoList.getJSONObject(0).getString("fullUrl");
                imageUrls.append(alarmPhotoURL);
                j++;
                if (j < mJudgePhotoInfos.size() - 1) {
                    imageUrls.append(",");
                } else {
                    insertJudge();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.centerToast(JudgeActionActivity.this, "图片上传失败");
                mBtnCommit.setClickable(true);
            }
        }
    };
    /**
     * Shared by all upload replies, but touched only on the main thread through imageHandler.
     */
    private StringBuffer imageUrls;
    private int j;

    /**
     * Uploads one file off the main thread and posts the raw reply string to the given handler,
     * with only obj set on the message.
     */
    class UpLoadImageTask implements Runnable {
        private String filePath;
        private Handler handler;

        public UpLoadImageTask(String filePath, Handler handler) {
            this.filePath = filePath;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the worker thread; the string result is handed to the main-thread handler
            // below.
            String message = UpLoadUtil.upload(JudgeActionActivity.this, filePath);
            Message msg = new Message();
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }
}
