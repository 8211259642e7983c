/*
 * Plays one fixed video in a PLDroid texture view and shows a buffering indicator while it loads.
 * Player errors are shown as toasts. Errors that can be retried schedule a reconnect through the
 * main-thread handler, which tries again every 500 ms while no network is available and closes the
 * screen if the activity is paused. Completion or any other error finishes the activity. On
 * destroy, the current play position in seconds is reported with the course, chapter and ware ids
 * before playback stops.
 */
package com.lorrera.recruit.view;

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

public class APLVideoTextureActivity extends BaseActivity implements View.OnTouchListener {
    private PLVideoTextureView videoView;
    private View loadingView, fragmentContainer;

    private MediaController mediaController;
    private Toast toast = null;
    private String videoUrl= "http://video.jobsite.example/06_001.mp4";
    /**
     * Starts true, so a retry handled before onResume finishes the screen. onPause sets it back to
     * true and onResume clears it.
     */
    private boolean paused = true;
    /**
     * Passed as the live-streaming option. While it is 0, the delay-optimization option is not
     * set.
     */
    private int liveStreaming = 0;
    private int courseId=6;
    public void onClickRotate(View view) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enp_aactivity_video_play);

        videoView = (PLVideoTextureView) findViewById(R.id.VideoView);
        loadingView = findViewById(R.id.LoadingView);
        videoView.setBufferingIndicator(loadingView);
        fragmentContainer = findViewById(R.id.fragment);
        loadingView.setVisibility(View.VISIBLE);

        // Starts with codec value 2. Error -2003 rebuilds the options with 0 before retrying.
        configurePlayerOptions(2);

        mediaController = new MediaController(this, false, false);

        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);

        videoView.setVideoPath(videoUrl);
        videoView.start();
    }
    private int chapterId=17;
    private int wareId=25;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getCurrentPosition gives milliseconds, so dividing by 1000 keeps whole seconds; for
        // example 83500 becomes 83.
        NetWorkRequestUtils.request(this, "coursor_courseStduyHistoryAdd&course_id="+courseId+"&chapter_id="+chapterId
        +"&ware_id="+wareId+"&cur_paly_time="+videoView.getCurrentPosition()/1000,null,null);
        videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the reference means the next toast will not cancel one that was shown before
        // the pause.
        toast = null;
        videoView.pause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        videoView.start();
    }

    private void retryPlayback() {
        showToast("正在重连...");
        loadingView.setVisibility(View.VISIBLE);
        // Clears any pending retry, so several errors in a row lead to a single reconnect 500 ms
        // later.
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(handler.obtainMessage(1), 500);
    }

    // 报错信息
    private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            // Defaults to no retry, so any code not marked below ends in finish().
            boolean retry = false;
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
                    retry = true;
                    break;
                case -541478725:
                    showToast("Empty playlist !");
                    break;
                case -11:
                    showToast("Stream disconnected !");
                    retry = true;
                    break;
                case -5:
                    showToast("Network IO Error !");
                    retry = true;
                    break;
                case -825242872:
                    showToast("Unauthorized Error !");
                    break;
                case -2001:
                    showToast("Prepare timeout !");
                    retry = true;
                    break;
                case -2002:
                    showToast("Read frame timeout !");
                    retry = true;
                    break;
                // Shows no toast. The options are replaced before the reconnect, so the delayed
                // setVideoPath plays with them.
                case -2003:
                    // 改用编码 0 后重连
                    configurePlayerOptions(0);
                    retry = true;
                    break;
                // Closes the screen without a toast.
                case -1:
                    break;
                default:
                    showToast("unknown error !");
                    break;
            }
            // retry 为 true 时重连，否则关闭页面
            if (retry) {
                retryPlayback();
            } else {
                finish();
            }
            return true;
        }
    };

    /**
     * Playback reaching the end shows a toast and closes the screen.
     */
    private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            showToast("Play Completed !");
            finish();
        }
    };

    /**
     * Builds a fresh AVOptions on each call, so calling it again replaces every setting, not only
     * the codec. 10 * 1000 gives 10000 for both timeouts, and 128 * 1024 gives 131072 for
     * probesize.
     */
    private void configurePlayerOptions(int codec) {
        AVOptions options = new AVOptions();
        //设置超时时间
        options.setInteger("timeout", 10 * 1000);
        // 设置获取下一帧的超时时间
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        // 探测大小
        options.setInteger("probesize", 128 * 1024);
        // 判断是不是直播，需不需要开启内部某些特性
        options.setInteger("live-streaming", liveStreaming);
        if (liveStreaming == 1) {
            // 直播时开启延迟优化
            options.setInteger("delay-optimization", 1);
        }
        //使用哪个编解码库
        options.setInteger("mediacodec", codec);
        options.setInteger("start-on-prepared", 0);
        videoView.setAVOptions(options);
    }

    /**
     * Bound to the main looper, so setVideoPath, start and finish run on the UI thread even when
     * retryPlayback is called from another thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one sent. A paused screen is closed. Otherwise playback
            // restarts from the URL if the network is up, or another retry is scheduled, repeating
            // every 500 ms until it is.
            if (msg.what == 1) {
                if (paused) {
                    finish();
                } else {
                    if (AppUtils.isNetworkAvailable()) {
                        videoView.setVideoPath(videoUrl);
                        videoView.start();
                    } else {
                        retryPlayback();
                    }
                }
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every action returns false, so this listener never consumes a touch.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return false;
            case MotionEvent.ACTION_MOVE:
                return false;
        }
        return false;
    }

    private void showToast(final String message) {
        // Posts to the UI thread so it can be called from any thread. Cancelling the previous
        // toast keeps only the newest message on screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(APLVideoTextureActivity.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
