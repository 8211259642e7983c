package com.lorrera.recruit.view.adapater;

import android.view.View;

import com.app.lorrera.activity.adapter.VideoTileAdapter;
import com.lorrera.recruit.support.CallSession;

/**
 * The video interview's tiles over the recruiter's CallSession records, as VideoInterviewActivity
 * fills them: sessionId is the user id, url the display name, localView/muted the camera view and its
 * mirroring, remoteView/cameraOn the screen view and its mirroring.
 */
public class VideoInterviewUserAdapter extends VideoTileAdapter<CallSession> {

    public interface UserItemListener {
        void onShowMediaInfo(String user, int actionId);

        void onMirrorChanged(String user, int actionId, boolean enableMirror);
    }

    private UserItemListener userItemListener;

    public void setUserItemListener(UserItemListener userItemListener) {
        this.userItemListener = userItemListener;
    }

    public CallSession obtainItem(String userId) {
        return obtain(userId);
    }

    public void updateItem(CallSession item, boolean notify) {
        update(item, notify);
    }

    @Override
    protected CallSession create(String userId) {
        CallSession item = new CallSession();
        item.sessionId = userId;
        return item;
    }

    @Override
    protected String idOf(CallSession item) {
        return item.sessionId;
    }

    @Override
    protected CharSequence nameOf(CallSession item) {
        return item.url;
    }

    @Override
    protected View viewOf(CallSession item, boolean camera) {
        return camera ? item.localView : item.remoteView;
    }

    @Override
    protected boolean flipMirror(CallSession item, boolean camera) {
        return camera ? (item.muted = !item.muted) : (item.cameraOn = !item.cameraOn);
    }

    @Override
    protected void onMirror(String userId, int actionId, boolean mirror) {
        if (userItemListener != null) {
            userItemListener.onMirrorChanged(userId, actionId, mirror);
        }
    }

    @Override
    protected void onMediaInfo(String userId, int actionId) {
        if (userItemListener != null) {
            userItemListener.onShowMediaInfo(userId, actionId);
        }
    }
}
