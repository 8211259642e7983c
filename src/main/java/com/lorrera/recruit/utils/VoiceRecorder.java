/*
 * Records voice messages to MP3 files and plays them back, animating the chat bubble's voice icon
 * while either runs; getInstance gives one shared instance. startRecording stops playback and any
 * earlier recording, then starts the MP3 recorder and a timer that posts a timeout message after
 * maxDurationSeconds. stopRecording, called directly or from that message, sets the duration that
 * getRecordFile checks. togglePlay starts or stops playback of a file, and onCompletion resets the
 * same state. Recording and playback share the animation fields, so starting one stops the other's
 * animation.
 */
package com.lorrera.recruit.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrera.mp3recorder.MP3Recorder;
import com.lorrera.recruit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder implements MediaPlayer.OnCompletionListener {

    private static VoiceRecorder instance;
    private MediaRecorder recorder;
    /**
     * Stays -1 until a recording starts; stopRecording treats a non-positive value as no duration.
     */
    private long recordStartTime = -1;
    private long recordDuration = 0;
    private String recordPath = "";
    MediaPlayer player;
    private ImageView imageView;
    private AnimationDrawable frameAnimation;
    private boolean isPlaying = false;
    /**
     * 1 selects the right-side bubble drawables and 2 the left-side ones; -1 means none.
     */
    private int playingType = -1;//播放背景动画的类型
    private String playingPath = "";

    private Timer timer = null;
    /**
     * With the 800 ms check period, a recording may run up to about 60.8 s before it is stopped.
     */
    private int maxDurationSeconds = 60;
    private VoiceRecordListener timeoutListener = null;
    private VoicePlayListener errorListener = null;
    private MP3Recorder mp3Recorder = null;


    /**
     * Created along with the instance, so messages run on the thread that first called
     * getInstance. The timer thread posts here instead of touching the recorder itself.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x102) {
                // Without a timeout listener, the message arrives after the timer has already
                // stopped, so recording goes on until stopRecording is called.
                if (timeoutListener != null) {
                    stopRecording();
                    stopVoiceAnimation();
                    timeoutListener.onRecordTimeout();
                }
            }
            return true;
        }
    });

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    private void playFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // A missing file or a failed prepare leaves isPlaying false, which togglePlay uses to skip
        // the animation.
        if (!file.exists()) return;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            player.reset();
            player.setDataSource(inputStream.getFD());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        player.start();
        isPlaying = true;
        playingPath = path;
    }


    private void startTimer() {
        // The guard keeps a single timer; stopTimer clears it so the next recording can start a
        // new one.
        if (timer == null) {
            timer = new Timer();
            //每800毫秒检测一次是否超过最大录音时长
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Example: started at t, checks run at t, t+0.8 s and so on. The first check
                    // at or after t+60 s fires once, because stopTimer cancels the further runs.
                    if (System.currentTimeMillis() - recordStartTime >= maxDurationSeconds * 1000) {
                        stopTimer();
                        Message message = new Message();
                        message.what = 0x102;
                        handler.sendMessage(message);
                    }
                }
            }, 0, 800);
        }
    }


    /**
     * Synchronized because both the timer thread and the main thread call it.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * 获取录音时长（毫秒）
     */
    public long getRecordDuration() {
        return recordDuration;
    }


    public File getRecordFile() {
        //录制时长500毫秒才获取文件，
        if (getRecordDuration() < 500) {
            return null;
        }
        File file = new File(recordPath);
        if (file.length() == 0) {
            ToastUtils.showToast("无法获取语音数据，请检查是否开启相关权限");
            return null;
        }
        return file;
    }


    public void setErrorListener(VoicePlayListener errorListener) {
        this.errorListener = errorListener;
    }


    public void setTimeoutListener(VoiceRecordListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    public void startVoiceAnimation(ImageView imageView, int type) {
        // A second call while an animation runs only stops it, so this acts as a toggle.
        if (frameAnimation != null && frameAnimation.isRunning()) {
            stopVoiceAnimation();
            return;
        }
        this.imageView = imageView;
        this.playingType = type;
        this.frameAnimation = new AnimationDrawable();
        if (type == 1) {
            imageView.setImageResource(R.drawable.enp_chat_right_voice_play_anima);
        } else if (type == 2) {
            imageView.setImageResource(R.drawable.enp_chat_left_voice_play_anima);
        }
        // When type is neither 1 nor 2, this uses whatever drawable the view already has, and that
        // drawable must be an AnimationDrawable.
        frameAnimation = (AnimationDrawable) imageView.getDrawable();
        frameAnimation.start();
    }


    public void togglePlay(String path, ImageView voiceView, int type) {
        String lastPath = playingPath;
        // Example: tapping the file that is playing stops it and, since path equals lastPath,
        // starts nothing. Tapping another file stops the first and plays the new one.
        if (isPlaying) {
            stopVoiceAnimation();
            stopPlaying();
            isPlaying = false;
        }
        if (!path.equals(lastPath)) {
            // stopPlaying releases and nulls the player, so it is rebuilt here with this object as
            // the completion listener.
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
            }
            playFile(path);
            if (isPlaying) {
                startVoiceAnimation(voiceView, type);
            }
        } else {
            playingPath = "";
        }
    }


    public void startRecording(ImageView voiceView, int type) {
        try {
            // Clears playback, animation and any earlier recording first, so the timer, animation
            // and duration all belong to the new recording.
            stopPlaying();
            stopVoiceAnimation();
            stopRecording();
            recordPath = "";
            recordDuration = 0;
            recordStartTime = -1;
            File dir = new File(FilePaths.voiceDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is named with the current millisecond time plus "hb.mp3", in the voice
            // directory.
            String outputPath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + "hb.mp3";
            mp3Recorder = new MP3Recorder(8000);
            mp3Recorder.setOutputPath(outputPath);
            recordPath = outputPath;

            mp3Recorder.start();
            // Set only after start succeeds, so a failed start leaves it at -1 and the duration at
            // 0.
            recordStartTime = System.currentTimeMillis();
            startVoiceAnimation(voiceView, type);
            startTimer();
        } catch (Exception e) {
            String errorMsg = e.getLocalizedMessage();
            // Only messages containing these case-sensitive words reach the error listener. Other
            // failures, or a missing listener, are ignored silently.
            if (!TextUtils.isEmpty(errorMsg)) {
                // 错误消息包含这些关键词时触发回调
                if (errorMsg.contains("setAudioSource") ||
                        errorMsg.contains("failed") ||
                        errorMsg.contains("Permission")) {
                    if (errorListener != null) {
                        errorListener.onRecordError();
                    }
                }
            }
        }
    }


    public void stopVoiceAnimation() {
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
            frameAnimation = null;
            // Puts back the still image for the bubble side that was animating, then forgets the
            // view.
            if (imageView != null && playingType != -1) {
                if (playingType == 1) {
                    imageView.setImageResource(R.mipmap.enp_lansexinhao3);
                } else if (playingType == 2) {
                    imageView.setImageResource(R.mipmap.enp_huisexinhao3);
                }
                this.playingType = -1;
                this.imageView = null;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is not released here; playFile reuses it through reset for the next file.
        stopVoiceAnimation();
        isPlaying = false;
        playingPath = "";
    }

    public void stopPlaying() {
        // Only a player that is still playing is released; a finished one is kept for reuse.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
        isPlaying = false;
        playingPath = "";
    }


    public void stopRecording() {
        try {
            stopTimer();
            if (mp3Recorder != null) {
                mp3Recorder.stop();
                mp3Recorder = null;
                // Example: started at 1000 ms and stopped at 4500 ms gives 3500 ms.
                if (recordStartTime > 0) {
                    recordDuration = System.currentTimeMillis() - recordStartTime;
                } else {
                    recordDuration = 0;
                }
            }

            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
                if (recordStartTime > 0) {
                    recordDuration = System.currentTimeMillis() - recordStartTime;
                } else {
                    recordDuration = 0;
                }
            }
        } catch (Exception e) {
            // A failure from stop is dropped, and the duration keeps its earlier value.
            e.getLocalizedMessage();
        }
    }


    public interface VoiceRecordListener {
        void onRecordTimeout();
    }

    public interface VoicePlayListener {
        void onRecordError();
    }
}
