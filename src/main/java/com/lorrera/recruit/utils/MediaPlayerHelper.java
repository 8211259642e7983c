/*
 * Wraps one MediaPlayer for playing a URI from an activity, and play works as a toggle: a call
 * while audio is playing stops it instead of starting anything. The player is created in the
 * constructor. After stopAndRelease it is null, play then silently does nothing, and a new helper
 * is needed to play again.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaPlayerHelper {

    private MediaPlayer player;

    public MediaPlayerHelper(){
        ensurePlayer();
    }

    private void ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    public void stopAndRelease(){
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
    }

    public void play(Activity activity, Uri uri, boolean isLooping) {

        try {
            if (player == null || activity == null || uri == null) return;

            if (player.isPlaying()) {
                stop();
                return;
            }
            // reset returns a stopped or completed player to idle so that a new data source can be
            // set.
            player.reset();
            player.setDataSource(activity, uri);
            player.setLooping(isLooping);
            // Preparation is asynchronous, and playback starts in onPrepared.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stopping on completion leaves the player stopped, and the next play call
                    // resets it.
                    stop();
                }
            });
        }catch (Exception e){
            // Any failure, such as an unreadable URI, is shown to the user as a toast with the
            // exception message.
            ToastUtils.showToast("播放异常:" + e.getLocalizedMessage());
            e.getLocalizedMessage();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
