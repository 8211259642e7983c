/*
 * Records voice clips to MP3 and plays local or remote audio through one shared instance, driving
 * a frame animation on an ImageView for either. togglePlay stops any current playback, then either
 * loads a new source into a fresh MediaPlayer or, for the same URL, leaves playback stopped;
 * onCompletion and stopPlayer clear the prepared and playingUrl state it depends on.
 * startRecording stops everything else first, writes to a new timestamped file and starts a
 * polling timer that ends recording at maxSeconds through the handler and the limit listener.
 * After stopRecording, getDuration and getRecordFile report the result.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.lorrera.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static VoiceRecorder instance;
    private MediaRecorder recorder;
    MediaPlayer player; // 播放音频的
    /**
     * -1 marks that no recording has started; stopRecording only computes a duration when this is
     * positive.
     */
    private long startTime = (long) -1;
    private long duration = 0;
    private String recordPath = "";
    private boolean prepared = false;
    private AnimationDrawable animation = null;
    private ImageView animImage;
    private int animType = -1;   //1-右侧，2-左侧，3-不设置图片，4-work语音动画
    /**
     * URL of the clip loaded last; togglePlay compares against it to tell a second tap on the same
     * clip from a tap on a new one.
     */
    private String playingUrl = "";
    private Timer timer = null;

    private int maxSeconds = 60; // 60秒最大录制秒数
    private RecordLimitListener limitListener = null;
    private RecordErrorListener errorListener = null;

    private MP3Recorder mp3Recorder = null; // mp3录音

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    /**
     * 加载声音文件
     *
     * @param voiceUrl 声音文件地址
     * @param activity
     */
    @SuppressWarnings("resource")
    private void loadSource(String voiceUrl, Activity activity) {
        if (TextUtils.isEmpty(voiceUrl)) {
            return;
        }
        FileInputStream fis = null;
        try {
            boolean isRemote = true; // 网络音频
            // Anything not starting with "http" is treated as a file path; a remote URL needs a
            // network, otherwise a toast is shown and nothing loads.
            if (!voiceUrl.startsWith("http")) {
                isRemote = false;
            } else {
                if (!CommonUtils.isNetworkAvailable()) {
                    ToastUtil.showToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u68c0\u67e5\u540e\u518d\u8bd5\uff01");
                    return;
                }
            }

            player.reset();
            if (!isRemote) {
                File file = new File(voiceUrl);
                if (!file.exists()) {
                    return;
                }
                fis = new FileInputStream(file);
                // MediaPlayer keeps its own copy of the descriptor, so the stream can be closed in
                // finally once this returns.
                player.setDataSource(fis.getFD());
            } else {
                player.setDataSource(voiceUrl);
            }
            player.prepareAsync();
            player.setOnPreparedListener(this);

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when no early return or exception occurred, so prepared and playingUrl mark
        // a source handed to the player, not one that has already started.
        prepared = true;
        this.playingUrl = voiceUrl;
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // Polls every 800 ms from time zero; with maxSeconds at 60 the limit is 60000 ms, so
            // the message goes out between 60.0 and about 60.8 seconds after startTime.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - startTime >= maxSeconds * 1000) {
                        stopTimer();
                        Message msg = new Message();
                        // 258 equals 0x102, the value the handler checks, and the stop then runs
                        // on the handler's thread rather than on this timer thread.
                        msg.what = 258;
                        handler.sendMessage(msg);
                    }
                }
            }, 0, 800);
        }
    }

    /**
     * Synchronized because it is called both from the timer thread and from whoever calls
     * stopRecording.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public long getDuration() {
        return this.duration;
    }

    public File getRecordFile() {
        // Clips under 500 ms return null without calling the error listener, while an empty file
        // does call it.
        if (duration < 500) {
            return null;
        }
        File file = new File(this.recordPath);
        if (file.length() == 0) {
            if (errorListener != null) {
                errorListener.onRecordError();
            }
            return null;
        }
        return file;
    }

    /**
     * 设置录音达到时长后的处理
     */
    public void setLimitListener(RecordLimitListener listener) {
        this.limitListener = listener;
    }

    public void setErrorListener(RecordErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * 播放音频动画
     *
     * @param iv
     * @param type         //1-右侧，2-左侧，3-不设置图片，4-work语音动画
     */
    public void playAnimation(ImageView iv, int type) {
        // A call while an animation runs only stops it, so calling twice turns the animation off.
        if (animation != null && animation.isRunning()) {
            stopAnimation();
            return; // 动画正在执行时，停止当前动画
        }
        animImage = iv;
        this.animType = type;
        animation = new AnimationDrawable();

        if (type == 1) {
            iv.setImageResource(R.drawable.chat_right_voice_play_anima);
        } else if (type == 2) {
            iv.setImageResource(R.drawable.chat_left_voice_play_anima);
        } else if (type == 3) {

        } else if (type == 4) {
            iv.setImageResource(R.drawable.work_voice_play_anima);
        }
        // The animation is taken from the image's current drawable, so for type 3 the ImageView
        // must already hold an AnimationDrawable.
        animation = (AnimationDrawable) iv.getDrawable();
        animation.start();
    }

    /***
     * 开始播放录音
     *
     * @param voiceUrl 录音链接
     * @param iv       执行动画的imageview
     * @param type     //1-右侧，2-左侧，3-不设置图片，4-work语音动画
     */
    public void togglePlay(Activity activity, String voiceUrl, ImageView iv, int type) {

        // Captured before stopPlayer clears playingUrl. Example: tapping clip A while A plays
        // stops it and leaves it stopped; tapping B while A plays stops A and starts B.
        String lastUrl = playingUrl;
        if (prepared) {
            stopAnimation();
            stopPlayer();
            prepared = false;
        }

        if (!voiceUrl.equals(lastUrl)) { // 新的声音播放
            // stopPlayer nulls the player, so it is created again here.
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
            }
            playAnimation(iv, type);

            loadSource(voiceUrl, activity);

            // False only when loadSource returned early: empty url, offline, a missing file, or a load error.
            if (!prepared) { // 音频如果没有加载成功，停止动画
                stopAnimation();
                stopPlayer();
                prepared = false;
            }
        } else {
            // 点击同一音频停止播放
            playingUrl = ""; // 重置播放的文件路径
        }
    }

    /**
     * 开始录音
     *
     * @param iv
     * @param type //1-右侧，2-左侧，3-不设置图片，4-work语音动画
     */
    public void startRecording(ImageView iv, int type) {
        try {
            stopPlayer();
            stopAnimation();
            stopRecording();

            recordPath = "";
            duration = 0;
            startTime = -1;

            File file = new File(AppPaths.voiceDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Each recording gets a new file named by the current milliseconds, so earlier clips
            // are not overwritten.
            String path = file.getAbsolutePath() + "/" + System.currentTimeMillis() + "hb.mp3";
            mp3Recorder = new MP3Recorder(8000);
            mp3Recorder.setOutputPath(path);
            recordPath = path;
            mp3Recorder.start();

            // Set only after start returns, so a failed start leaves -1 and stopRecording records
            // a duration of 0.
            startTime = System.currentTimeMillis();

            playAnimation(iv, type);
            startTimer();
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
            // Only failures whose message mentions one of these words reach the error listener;
            // any other exception is silently ignored.
            if (!TextUtils.isEmpty(msg) && (msg.contains("setAudioSource") || msg.contains("failed") || msg.contains("Permission"))) {
                if (errorListener != null) {
                    errorListener.onRecordError();
                }
            }
        }
    }

    public void stopAnimation() {
        // Nothing is reset unless an animation is running; on stop, types 1, 2 and 4 get their
        // resting image back and type 3 keeps whatever is shown.
        if (animation != null && animation.isRunning()) {
            animation.stop();
            animation = null;
            if (animImage != null && this.animType != -1) {
                if (this.animType == 1) {
                    animImage.setImageResource(R.mipmap.lansexinhao3);
                } else if (this.animType == 2) {
                    animImage.setImageResource(R.mipmap.huisexinhao3);
                } else if (this.animType == 3) {
                } else if (this.animType == 4) {
                    animImage.setImageResource(R.mipmap.animation_img3);
                }
                this.animType = -1;
                this.animImage = null;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Playback ended by itself, so clearing playingUrl lets the next tap on the same clip play
        // it again.
        stopAnimation();
        prepared = false;
        playingUrl = "";
    }

    /**
     * Bound to the looper of the thread that first builds the instance. The limit message is acted
     * on only when a limit listener is set; otherwise it is ignored and recording continues.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x102 && limitListener != null) {
                stopRecording();
                stopAnimation();
                limitListener.onLimitReached();
            }
            return true;
        }
    });

    @Override
    public void onPrepared(MediaPlayer mer) {
        // Playback starts as soon as the asynchronous prepare from loadSource finishes.
        player.start();
    }

    /**
     * The player is stopped if playing and always released. prepared and playingUrl are
     * always cleared.
     */
    public void stopPlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        prepared = false;
        playingUrl = "";
    }

    public void stopRecording() {
        try {
            stopTimer();

            if (mp3Recorder != null) {
                mp3Recorder.stop();
                mp3Recorder = null;

                // A duration is kept only for a recorder that was running; with startTime still -1
                // it is 0, which getRecordFile treats as too short.
                if (startTime > 0) {
                    this.duration = System.currentTimeMillis() - startTime;
                } else {
                    this.duration = 0;
                }
            }
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;

                if (startTime > 0) {
                    this.duration = System.currentTimeMillis() - startTime;
                } else {
                    this.duration = 0;
                }
            }
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
        }
    }

    public interface RecordLimitListener {
        void onLimitReached();
    }

    public interface RecordErrorListener {
        void onRecordError();
    }
}
