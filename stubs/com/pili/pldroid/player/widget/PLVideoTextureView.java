// Stand-in for the PLDroid player's PLVideoTextureView (the SDK is not served here): a plain view
// that decodes nothing. It keeps its source and play state and reports through the listeners:
// on start it checks the source (a local file must exist; a network source must answer, within
// the AVOptions "timeout"), takes duration, size and rotation from the platform's metadata
// retriever when it can, then plays on the clock and completes when the duration has passed
// (a source of unknown duration plays until paused or stopped).
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private AVOptions options = new AVOptions();
    private PLMediaPlayer player;
    private String path;
    private int state = IDLE;
    private boolean playWhenPrepared;
    private boolean playing;
    private long duration = -1;
    private long position;
    private long playStartedAt;
    private int displayOrientation;
    private View bufferingIndicator;
    private IMediaController mediaController;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnErrorListener onErrorListener;
    private PLMediaPlayer.OnInfoListener onInfoListener;
    private PLMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
        }
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
        setRotation(degrees);
    }

    public void setVideoPath(String path) {
        stopPlayback();
        this.path = path;
    }

    @Override
    public void start() {
        if (state == PREPARED) {
            if (!playing) {
                playing = true;
                playStartedAt = SystemClock.uptimeMillis();
                scheduleCompletion();
            }
            return;
        }
        playWhenPrepared = true;
        if (state == IDLE) {
            prepare();
        }
    }

    @Override
    public void pause() {
        playWhenPrepared = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        playing = false;
        playWhenPrepared = false;
        position = 0;
        duration = -1;
        player = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        long now = position + (playing ? SystemClock.uptimeMillis() - playStartedAt : 0);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void seekTo(long to) {
        position = Math.max(0, duration > 0 ? Math.min(to, duration) : to);
        playStartedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    @Override
    public int getBufferPercentage() {
        // Once prepared, this stub always reports 100 and before that 0, whatever the source,
        // whereas the real player reports how much of the stream it has actually buffered.
        return state == PREPARED ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return duration > 0;
    }

    @Override
    public boolean canSeekForward() {
        return duration > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null && state == PREPARED) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }

    private void prepare() {
        state = PREPARING;
        final String source = path;
        final PLMediaPlayer preparing = new PLMediaPlayer(source);
        player = preparing;
        showBuffering(true);
        final int timeout = options.getInteger("timeout", 10 * 1000);
        new Thread(() -> {
            final int error = check(source, timeout);
            final long[] meta = error == 0 ? readMetadata(source) : null;
            handler.post(() -> {
                if (player != preparing) {
                    return; // stopped or given another source meanwhile
                }
                showBuffering(false);
                if (error != 0) {
                    state = IDLE;
                    playWhenPrepared = false;
                    boolean handled = onErrorListener != null && onErrorListener.onError(preparing, error);
                    if (!handled && onCompletionListener != null) {
                        onCompletionListener.onCompletion(preparing);
                    }
                    return;
                }
                state = PREPARED;
                duration = meta[0];
                if (onInfoListener != null && meta[3] >= 0) {
                    onInfoListener.onInfo(preparing, PLMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED, (int) meta[3]);
                }
                if (onVideoSizeChangedListener != null && meta[1] > 0 && meta[2] > 0) {
                    onVideoSizeChangedListener.onVideoSizeChanged(preparing, (int) meta[1], (int) meta[2], 1, 1);
                }
                if (playWhenPrepared) {
                    start();
                }
            });
        }, "PLVideoTextureView-prepare").start();
    }

    /** 0 when the source can be played, else the error code to report. */
    private static int check(String source, int timeout) {
        if (TextUtils.isEmpty(source)) {
            return PLMediaPlayer.ERROR_CODE_INVALID_URI;
        }
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            String file = source.startsWith("file://") ? source.substring("file://".length()) : source;
            return new File(file).isFile() ? 0 : PLMediaPlayer.ERROR_CODE_404_NOT_FOUND;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == 401 || code == 403) {
                return PLMediaPlayer.ERROR_CODE_UNAUTHORIZED;
            }
            return code >= 400 ? PLMediaPlayer.ERROR_CODE_404_NOT_FOUND : 0;
        } catch (ConnectException e) {
            return PLMediaPlayer.ERROR_CODE_CONNECTION_REFUSED;
        } catch (SocketTimeoutException e) {
            return PLMediaPlayer.ERROR_CODE_CONNECTION_TIMEOUT;
        } catch (IOException | IllegalArgumentException e) {
            return PLMediaPlayer.ERROR_CODE_IO_ERROR;
        }
    }

    /** Duration (ms, -1 unknown), width, height and rotation (-1 unknown) of the source. */
    private static long[] readMetadata(String source) {
        long[] meta = {-1, 0, 0, -1};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                retriever.setDataSource(source, new HashMap<>());
            } else {
                retriever.setDataSource(source.startsWith("file://") ? source.substring("file://".length()) : source);
            }
            meta[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), -1);
            meta[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            meta[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            meta[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), -1);
        } catch (RuntimeException e) {
            // the platform can't read this source: play it with unknown duration and size
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing held
            }
        }
        return meta;
    }

    private static long parse(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - getCurrentPosition()));
        }
    }

    private void complete() {
        if (!playing) {
            return;
        }
        position = duration;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(player);
        }
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
