/*
 * Plays a tutorial video stored on external storage and offers to download it when it is not
 * there. initWeight reads the VideoInfo extra and wires the views. It sizes the player after
 * layout and shows the download button only if the video is neither local nor in the saved
 * download records. It also loads the detail page into the bottom WebView when the network is up.
 * downloadVideo hands the file to the system DownloadManager and appends the job to the JSON list
 * kept in preferences under "downInfos". A VideoDownloadEvent of type 1 for the same file name
 * then sets the path and shows the player, and mSeekPosition carries the playback position across
 * pause, resume and state restore.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.event.VideoDownloadEvent;
import com.renrifen.driving.personal.edition.model.DownInfo;
import com.renrifen.driving.personal.edition.model.VideoInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.MD5;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放Activity
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, UniversalVideoView.VideoViewCallback {

    private static final String TAG = "VideoPlayActivity";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private ImageView mBackIv;
    private ImageView mImageVideo;
    private ImageView mDownloadIv;
    private View mVideoLayout;
    private WebView mBottomLayout;
    private VideoInfo mVideoInfo;//视频信息
    /**
     * Video area height in pixels, computed once the layout has a width; onScaleChange reuses it
     * when leaving fullscreen.
     */
    private int cachedHeight;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    /**
     * Mirrors the player's last scale callback so the back key can leave fullscreen instead of
     * closing.
     */
    private boolean isFullscreen;
    /**
     * Playback position in milliseconds, set only when pausing during playback or when restoring
     * saved state; 0 means no saved position.
     */
    private int mSeekPosition;
    /**
     * Local file path built from the video file name plus ".mp4". It is given to the player in
     * setVideoAreaSize and again after a matching download event.
     */
    private String mVideoUrl;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initWeight() {
        // Registered here and unregistered in onDestroy, so onEventMainThread receives download
        // events only while this screen exists.
        EventBus.getDefault().register(this);
        mVideoInfo = (VideoInfo) getIntent().getSerializableExtra("videoInfo");//获得传递的数据
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mImageVideo = (ImageView) findViewById(R.id.iv_video_image);
        mDownloadIv = (ImageView) findViewById(R.id.iv_download);

        mVideoLayout = findViewById(R.id.video_layout);
        mBottomLayout = (WebView) findViewById(R.id.bottom_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);
        // The sizing runs later, after layout, and that deferred step is also where the video path
        // is first set.
        setVideoAreaSize();//视频组件大小
        mVideoView.setVideoViewCallback(this);
        ImageLoaderUtils.loadImage(VideoPlayActivity.this, mVideoInfo.getImageURL(), mImageVideo, R.drawable.bg_holder);

        mBackIv.setOnClickListener(this);
        mDownloadIv.setOnClickListener(this);
        //如果本地视频未下载,显示下载按钮
        mDownloadIv.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
        mVideoUrl = "sdcard/driving_personal/video/" + mVideoInfo.getVideoFileName() + ".mp4";

        // When the file is local the player is shown at once; otherwise it waits for the download
        // event.
        if (mVideoInfo.isLocal()) {//如果本地存在视频就准备播放
            preparePlay();
        }

        //加载详情文本
        String url = getString(R.string.server_ip) + "/vedioTutorial/" + mVideoInfo.getId() + "/vedioDetailForMobile";
        // When no network is available the detail page is not loaded.
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            mBottomLayout.loadUrl(url);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_download://点击下载视频
                ToastUtils.centerToast(VideoPlayActivity.this, "视频下载中,请稍候...");
                downloadVideo(mVideoInfo);//下载视频
                // Made unclickable after one tap so the same video is not enqueued twice from this
                // screen.
                mDownloadIv.setClickable(false);
                break;
        }
    }

    public void onEventMainThread(VideoDownloadEvent videoDownloadEvent) {
        switch (videoDownloadEvent.getType()) {
            case 1:
                // Events for other videos are ignored, so other downloads finishing do not affect
                // this player.
                if (videoDownloadEvent.getVideoFileName().equals(mVideoInfo.getVideoFileName())) {
                    // The path set at launch named a file that was not there yet.
                    mVideoView.setVideoPath(mVideoUrl);
                    preparePlay();//准备播放
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
        // Position is captured only while playing; if the video was already paused, the earlier
        // value stays.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only seeks to the saved spot; playback is not restarted here.
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Logs the live position but stores mSeekPosition, which holds the value captured in
        // onPause.
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 if the key is absent, which onResume and setVideoAreaSize treat as no
        // saved position.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }

    private void preparePlay() {
        mVideoView.setVisibility(View.VISIBLE);
        // The cover image stays visible over the player until onStart hides it when playback
        // begins.
        mImageVideo.setVisibility(View.VISIBLE);
        mMediaController.setTitle(mVideoInfo.getTitle());
        mDownloadIv.setVisibility(View.GONE);//下载按钮消失
        mMediaController.setVisibility(View.VISIBLE);
    }


    private void setVideoAreaSize() {
        // Posted so it runs after the first layout pass, when getWidth returns the real width
        // instead of 0.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                // Keeps a 720:405 (16:9) ratio. For example, a width of 1080 gives 1080*405/720 =
                // 607.5, which is truncated to 607.
                cachedHeight = (int) (width * 405f / 720f);//自定义视频的大小
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);

                // Setting the path here, after sizing, lets the saved seek position be applied
                // right away.
                mVideoView.setVideoPath(mVideoUrl);
                if (mSeekPosition > 0) {
                    mVideoView.seekTo(mSeekPosition);
                }
                mVideoView.requestFocus();
            }
        });
    }

    //判断是否显示下载按钮(视频不在本地且未在下载中)
    private boolean isVisible() {
        boolean isDownloading = false;
        // Download records are a JSON array of DownInfo in preferences; an empty string means
        // there are none.
        String downIds = SharedPreferencesUtil.getStringPreferences(VideoPlayActivity.this, "downInfos", "");
        if (!"".equals(downIds)) {
            List<DownInfo> downInfos = JSON.parseArray(downIds, DownInfo.class);
            for (DownInfo downInfo : downInfos) {
                // Matches by file name. Every match raises the toast, and any match hides the
                // button.
                if (downInfo.getFileName().equals(mVideoInfo.getVideoFileName())) {
                    isDownloading = true;
                    ToastUtils.centerToast(VideoPlayActivity.this, "视频正在后台下载,请稍候...");
                }
            }
        }
        // A local video hides the button even with no record. A non-local one shows it only when
        // no record matches.
        return !mVideoInfo.isLocal() && !isDownloading;
    }

    //下载视频
    private void downloadVideo(VideoInfo videoInfo) {
        // The saved file is named by the MD5 of the video URL, and that same name is written into
        // the download record.
        String videoFileName = MD5.GetMD5Code(videoInfo.getVedioURL());
        File videoFile = new File("sdcard/driving_personal/video/");
        if (!videoFile.exists()) {
            videoFile.mkdir();
        }

        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(videoInfo.getVedioURL()));
        // Saves under the public external directory driving_personal/video/ with a visible system
        // notification while downloading.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setTitle("起驾学车")
                .setDestinationInExternalPublicDir("driving_personal/video/", videoFileName)
                .setDescription("正在下载" + videoInfo.getTitle() + "视频到本地");
        // The returned id is stored in the record so it identifies the system download job.
        long downId = downloadManager.enqueue(request);
        //保存下载记录
        DownInfo downInfo = new DownInfo();
        downInfo.setId(downId);
        downInfo.setFileName(videoFileName);

        List<DownInfo> downInfos = new ArrayList<DownInfo>();
        String downInfoStr = SharedPreferencesUtil.getStringPreferences(VideoPlayActivity.this, "downInfos", "");
        // Reads the existing list and appends to it, so earlier records are kept.
        if (!"".equals(downInfoStr)) {
            downInfos = JSON.parseArray(downInfoStr, DownInfo.class);
        }
        downInfos.add(downInfo);
        String jsonObject = JSON.toJSONString(downInfos);
        SharedPreferencesUtil.setStringPreferences(VideoPlayActivity.this, "downInfos", jsonObject);
    }

    //回调接口的方法
    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        // Fullscreen fills the parent and hides the detail WebView and back button. Leaving
        // fullscreen restores the cached 16:9 height and shows them again.
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.GONE);
            mBackIv.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.VISIBLE);
            mBackIv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // Video pause
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // Video start/continue play
        // Hides the cover image once playback actually starts.
        mImageVideo.setVisibility(View.GONE);
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {// stream mode start loading
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {// stream mode end loading
    }

    @Override
    public void onBackPressed() {
        // In fullscreen the first back press only exits fullscreen; the next one closes the
        // activity.
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }
}
