/*
 * Plays one video from the "videoUrl" intent extra in a PLVideoTextureView, with a buffering
 * indicator and a media controller. Player errors either close the screen or go into a reconnect
 * loop run by a main-looper Handler. That loop retries every 500 ms until the network is back,
 * then reloads the same path. isPaused, set by onPause and onResume, decides whether a pending
 * retry closes the screen instead. Rotation metadata from the info listener is read later by the
 * size listener to choose screen and display orientation.
 */
package com.app.lorrera.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.recruit.view.MediaController;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class PLVideoTextureActivity extends BaseActivity {
    private PLVideoTextureView mVideoView;
    private MediaController mMediaController;
    private View mLoadingView;
    private Toast mToast = null;
    /**
     * onCreate overwrites this with the intent extra before the player is given a path.
     */
    private String videoUrl = "http://video.example/resume_zhuchiren.mp4";
    /**
     * Starts true and becomes false only in onResume, so a retry that fires before resume or after
     * pause closes the screen.
     */
    private boolean isPaused = true;
    private int mLiveStreamingType = 0;
    /**
     * -1 means no rotation info yet. While it holds, the size listener changes neither screen nor
     * display orientation.
     */
    private int mVideoRotation = -1;

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            // Timeouts, stream disconnects, IO errors and the decoder case retry through
            // reconnect. Every other code closes the screen.
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case PLMediaPlayer.ERROR_CODE_INVALID_URI:
                    showToast("Invalid URL !");
                    break;
                case PLMediaPlayer.ERROR_CODE_404_NOT_FOUND:
                    showToast("404 resource not found !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_REFUSED:
                    showToast("Connection refused !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_TIMEOUT:
                    showToast("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToast("Empty playlist !");
                    break;
                case -11:
                    showToast("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_IO_ERROR:
                    showToast("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_UNAUTHORIZED:
                    showToast("Unauthorized Error !");
                    break;
                case -2001:
                    showToast("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showToast("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case -2003:
                    // retry with mediacodec set to 0
                    configurePlayer(0);
                    isNeedReconnect = true;
                    break;
                // This code neither toasts nor retries, so the screen just closes.
                case -1:
                    break;
                default:
                    showToast("unknown error !");
                    break;
            }
            // Returning true (below) means completion is not reported, so this branch alone
            // decides between retry and finish.
            if (isNeedReconnect) {
                reconnect();
            } else {
                finish();
            }
            // Return true means the error has been handled
            // If return false, then `onCompletion` will be called
            return true;
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            finish();
        }
    };

    /**
     * Message 1 is the only one handled. It is posted by reconnect and runs on the main thread,
     * where the view may be touched.
     */
    protected Handler mReconnectHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With the network still down it re-schedules itself through reconnect,
                    // looping every 500 ms until the network returns or the activity pauses.
                    if (isPaused) {
                        finish();
                    } else if (!CommonUtils.isNetworkAvailable()) {
                        reconnect();
                    } else {
                        mVideoView.setVideoPath(videoUrl);
                        mVideoView.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void reconnect() {
        showToast("正在重连...");
        mLoadingView.setVisibility(View.VISIBLE);
        // Clears any pending retry first, so several errors in a row collapse into a single
        // attempt 500 ms after the last one.
        mReconnectHandler.removeCallbacksAndMessages(null);
        Message message = mReconnectHandler.obtainMessage(1);
        mReconnectHandler.sendMessageDelayed(message, 500);
    }

    private void configurePlayer(int decode) {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        options.setInteger("probesize", 128 * 1024);
        // Some optimization with buffering mechanism when be set to 1
        options.setInteger("live-streaming", mLiveStreamingType);
        // Delay optimization is added only when live-streaming is 1. At 0, the field's initial
        // value, just the live-streaming flag is set.
        if (mLiveStreamingType == 1) {
            options.setInteger("delay-optimization", 1);
        }
        options.setInteger("mediacodec", decode);
        options.setInteger("start-on-prepared", 0);

        mVideoView.setAVOptions(options);
    }

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous toast is cancelled so a new message replaces it instead of queueing
                // behind it. The work is posted to the UI thread.
                if (null != mToast) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(PLVideoTextureActivity.this, message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        mVideoView.pause();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Playback pauses and portrait is requested first. The finish call is deferred 250 ms,
        // after that orientation request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 250);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoUrl = getIntent().getStringExtra("videoUrl");
        mVideoView = findViewById(R.id.VideoView);
        mLoadingView = findViewById(R.id.LoadingView);
        mVideoView.setBufferingIndicator(mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        // Starts with mediacodec 2. The decoder error case switches the options to 0 before
        // retrying.
        configurePlayer(2);
        mMediaController = new MediaController(this, false, false);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setVideoPath(videoUrl);
        mVideoView.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
                switch (what) {
                    case PLMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        mVideoRotation = extra;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mVideoView.setOnVideoSizeChangedListener(new PLMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height,
                                           int sarNum, int sarDen) {
                // Landscape is requested only for wider-than-tall video with rotation 0. For
                // example, 1920x1080 at rotation 0 switches, but the same size at 90 does not.
                if (width > height && mVideoRotation == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // Rotations of 90 and 270 are met with the opposite display angle (270 and 90) to
                // cancel the stream's rotation.
                if (mVideoRotation == 90) {
                    mVideoView.setDisplayOrientation(270);
                }
                if (mVideoRotation == 270) {
                    mVideoView.setDisplayOrientation(90);
                }
            }
        });
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
        // Marks the screen paused so a reconnect that fires now finishes instead of reloading.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before start so retries are allowed again once the activity is visible.
        isPaused = false;
        mVideoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback in onDestroy so the player does not outlive the activity.
        mVideoView.stopPlayback();
    }
}
