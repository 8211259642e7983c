// Stand-in for the PLDroid player's PLMediaPlayer (the SDK is not served here): the player that
// a PLVideoTextureView hands to its listeners, with the listener types.
package com.pili.pldroid.player;

public class PLMediaPlayer {
    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer player, int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer player, int width, int height, int sarNum, int sarDen);
    }

    /** Error codes the stand-in reports. */
    public static final int ERROR_CODE_INVALID_URI = -2;
    public static final int ERROR_CODE_404_NOT_FOUND = -875574520;
    public static final int ERROR_CODE_CONNECTION_REFUSED = -111;
    public static final int ERROR_CODE_CONNECTION_TIMEOUT = -110;
    public static final int ERROR_CODE_IO_ERROR = -5;
    public static final int ERROR_CODE_UNAUTHORIZED = -825242872;
    /** onInfo what for the video's rotation in degrees (extra). */
    public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    private final String dataSource;

    public PLMediaPlayer(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }
}
