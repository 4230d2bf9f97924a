/*
 * Stand-in for com.universalvideoview.UniversalVideoView (UniversalVideoView library), which no
 * package registry serves. A platform android.widget.VideoView, inflatable from layout XML, that
 * works with a UniversalMediaController and reports to a VideoViewCallback: playback start and
 * pause, stream buffering, and switches in and out of fullscreen. Only what
 * activity/VideoPlayActivity uses.
 */
package com.universalvideoview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    /**
     * What the video view reports to the screen showing it.
     */
    public interface VideoViewCallback {
        /** Entered (true) or left (false) fullscreen. */
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        /** Playback started or continued. */
        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback mCallback;
    private UniversalMediaController mController;
    private MediaPlayer mMediaPlayer;
    private boolean mFullscreen;

    public UniversalVideoView(Context context) {
        super(context);
        init();
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                if (mController != null) {
                    mController.updateViews();
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mController != null) {
                    mController.updateViews();
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mCallback == null) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mCallback.onBufferingStart(mp);
                    return true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mCallback.onBufferingEnd(mp);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Pairs this view with its controller (play/pause, progress, title, fullscreen button).
     */
    public void setMediaController(UniversalMediaController controller) {
        mController = controller;
        if (controller != null) {
            controller.setVideoView(this);
        }
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    @Override
    public void start() {
        super.start();
        if (mCallback != null) {
            mCallback.onStart(mMediaPlayer);
        }
        if (mController != null) {
            mController.updateViews();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mCallback != null) {
            mCallback.onPause(mMediaPlayer);
        }
        if (mController != null) {
            mController.updateViews();
        }
    }

    /**
     * Enters or leaves fullscreen: the activity turns to landscape with the status bar hidden, or
     * back to portrait; the callback is told either way so the screen can resize the video area.
     */
    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (mController != null) {
            mController.updateViews();
        }
        if (mCallback != null) {
            mCallback.onScaleChange(fullscreen);
        }
    }

    boolean isFullscreen() {
        return mFullscreen;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
