/*
 * Plays one video, whose URL comes from the launching intent, in a PLVideoTextureView, and closes
 * the screen when playback ends or fails in a way it cannot retry. onCreate reads the URL and
 * course identifiers, configures player options, wires the completion, error, info and size
 * listeners, then starts playback. Errors that the error listener treats as retryable go through
 * reconnect(), which posts message 1 to a main-thread handler; that handler either gives up
 * because the activity is paused or reloads the URL. The paused flag is shared by the lifecycle
 * callbacks and the handler, and onDestroy reports the current playback second to the server
 * before stopping the player.
 */
package com.lorrera.recruit.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * 使用 {@link PLVideoTextureView} 实现视频播放功能
 */
public class PLVideoTextureActivity extends BaseActivity implements View.OnTouchListener {
    private PLVideoTextureView videoView;//控件
    private Toast toast = null;//弹窗
    private View loadingView, fragmentView;//控件
    private String videoUrl = "http://cdn.example/sample-video";//视频播放路径
    private MediaController mediaController;
    /**
     * Starts true, so a reconnect message handled before onResume finishes the activity; onResume
     * clears it and onPause sets it again.
     */
    private boolean paused = true;
    /**
     * Passed to the "live-streaming" option; while it is 0 the delay-optimization option is not
     * set.
     */
    private int liveStreaming = 0;
    private int chapterId;
    private int coursewareId;
    private int classId;
    /**
     * Holds the last rotation reported by the info listener; it stays -1 until such a report, so
     * the size listener requests no landscape switch and no display rotation before then.
     */
    private int videoRotation = -1;//视频旋转角度

    /**
     * Maps each player error code to a toast, then either schedules a reconnect for the codes that
     * set isNeedReconnect or finishes the activity; returning true marks the error as handled.
     */
    private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case -2:
                    showToast("Invalid URL !");
                    break;
                case -875574520:
                    showToast("404 resource not found !");
                    break;
                case -111:
                    showToast("Connection refused !");
                    break;
                case -110:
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
                case -5:
                    showToast("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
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
                // No toast for this code, but isNeedReconnect stays false, so the activity still
                // finishes.
                case -1:
                    break;
                case -2003:
                    //硬解失败自动切换到软解
                    applyPlayerOptions(0);
                    isNeedReconnect = true;
                    break;
                default:
                    showToast("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                reconnect();
            } else {
                finish();
            }
            // Return true means the error has been handled
            return true;
        }
    };
    private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            showToast("播放结束 !");
            finish();
        }
    };
    /**
     * Main-looper handler whose only message, 1, is the delayed reconnect; running on the UI
     * thread lets it touch the views.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If the activity went to the background while the retry waited, the retry is
                    // dropped and the screen closed.
                    if (paused) {
                        finish();
                        return;
                    }
                    // Without network it calls reconnect() again, which re-queues message 1 after
                    // 500 ms, so it keeps polling every half second until the network returns or
                    // the activity pauses.
                    if (!AppUtils.isNetworkAvailable()) {
                        reconnect();
                        return;
                    }
                    videoView.setVideoPath(videoUrl);
                    videoView.start();
                    break;
            }
        }
    };

    /**
     * Shows the loading view and schedules a single reload attempt 500 ms later.
     */
    private void reconnect() {
        showToast("正在重连...");
        loadingView.setVisibility(View.VISIBLE);
        // Clearing pending messages first keeps at most one retry queued, even when several errors
        // arrive in a row.
        handler.removeCallbacksAndMessages(null);
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * Builds a fresh option set on each call and hands it to the view; mediaCodec goes straight
     * into the "mediacodec" option, 2 at startup and 0 after the error fallback.
     */
    private void applyPlayerOptions(int mediaCodec) {
        // Configure AVOptions
        AVOptions options = new AVOptions();

        options.setInteger("timeout", 10 * 1000);//连接超时
        options.setInteger("get-av-frame-timeout", 10 * 1000);//读取超时
        options.setInteger("probesize", 128 * 1024);
        options.setInteger("live-streaming", liveStreaming);
        if (liveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
        }
        options.setInteger("mediacodec", mediaCodec);
        options.setInteger("start-on-prepared", 0);

        videoView.setAVOptions(options);
    }

    /**
     * 弹出Toast
     */
    private void showToast(final String string) {
        // Toasts can be requested from player callbacks, so the work is posted to the UI thread;
        // cancelling the previous toast stops messages from queueing behind each other.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(PLVideoTextureActivity.this, string, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * 观看视频进度上报
     */
    private void reportPlayProgress() {
        // Builds the study-history request from the course, chapter and courseware ids;
        // getCurrentPosition() is integer-divided by 1000, so 65400 ms is sent as 65.
        String requestUrl = "coursor_courseStduyHistoryAdd&course_id=" + classId + "&chapter_id=" + chapterId + "&ware_id=" + coursewareId + "&cur_paly_time=" + videoView.getCurrentPosition() / 1000;
        NetWorkRequestUtils.request(null, requestUrl, null, null);
    }

    @Override
    public void onBackPressed() {
        // Pauses, switches a landscape screen back to portrait, then defers finish() by 200 ms on
        // a Handler bound to the calling main thread's looper.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, so it runs ahead of the layout
        // being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_video_play);

        videoUrl = getIntent().getStringExtra("videoUrl");
        getIntent().getIntExtra("isPerfectInfo", 1);
        getIntent().getIntExtra("currentPlayTime", 0);
        // Missing extras default to -1, and those values are what reportPlayProgress later sends.
        classId = getIntent().getIntExtra("classId", -1);
        chapterId = getIntent().getIntExtra("chapterId", -1);
        coursewareId = getIntent().getIntExtra("coursewareId", -1);
        videoView = (PLVideoTextureView) findViewById(R.id.VideoView);
        loadingView = findViewById(R.id.LoadingView);
        // The player view shows and hides loadingView while buffering; it is also made visible
        // straight away below.
        videoView.setBufferingIndicator(loadingView);
        fragmentView = findViewById(R.id.fragment);
        loadingView.setVisibility(View.VISIBLE);

        // Startup options request mediacodec 2; the error handler may replace them with 0.
        applyPlayerOptions(2);

        mediaController = new MediaController(PLVideoTextureActivity.this, false, false);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setVideoPath(videoUrl);

        // Stores the extra of info event 10001 as the rotation that the size listener reads.
        videoView.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
                switch (what) {
                    case 10001:
                        // 视频旋转角度变化
                        videoRotation = extra;
                        break;
                }
                return false;
            }
        });
        // Example: a 1280x720 video with rotation 0 requests landscape; rotation 90 or 270 sets
        // the display orientation to 270 or 90; a wide video with rotation -1 changes nothing.
        videoView.setOnVideoSizeChangedListener(new PLMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height, int sar_num, int sar_den) {
                if (width > height) {
                    if (videoRotation == 0) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                if (videoRotation == 90) {
                    videoView.setDisplayOrientation(270);
                }
                if (videoRotation == 270) {
                    videoView.setDisplayOrientation(90);
                }
            }
        });
        //开始播放
        videoView.start();
    }

    public void onClickRotate(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before stopPlayback(), so the position is read before the player is stopped.
        reportPlayProgress();
        videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the reference means the next showToast does not cancel a toast created before
        // the pause.
        toast = null;
        videoView.pause();
        // Set after pausing so that a pending reconnect message finishes the activity rather than
        // restarting playback in the background.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Restarts the path already set on the view; nothing is reloaded here.
        videoView.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return false;
    }
}
