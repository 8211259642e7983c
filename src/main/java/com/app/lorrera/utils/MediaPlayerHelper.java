/*
 * Wraps one MediaPlayer that plays a URI asynchronously, optionally looping, and stops it on
 * completion. play works as a toggle: while audio is playing it stops it instead of starting new
 * playback. After release the player is null and every method does nothing, because the player is
 * only created in the constructor.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaPlayerHelper {
    private MediaPlayer player;

    public MediaPlayerHelper() {
        initPlayer();
    }

    private void initPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    public void release(){
        if(player!=null) {
            player.stop();
            player.release();
            player=null;
        }
    }

    public void play(Activity activity, Uri path, boolean isLoop) {
        if (player != null && activity != null && path != null) {
            try {
                if (player.isPlaying()) {
                    stop();
                } else {
                    // Reset returns the player to its idle state, so a new data source can be set
                    // after an earlier stop or completion.
                    player.reset();
                    player.setDataSource(activity, path);
                    player.setLooping(isLoop);
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback starts only after asynchronous preparation finishes.
                            player.start();
                        }
                    });
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stop();
                        }
                    });
                }
            } catch (Exception e) {
                ToastUtil.showToast("播放异常:"+e.getLocalizedMessage());
                e.getLocalizedMessage();
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }
}
