package com.app.lorrera.activity.adapter;

import android.view.View;

import com.app.lorrera.net.CallInfo;

/**
 * The video interview's tiles over the seeker's CallInfo records.
 */
public class VideoInterviewUserAdapter extends VideoTileAdapter<CallInfo> {

    public interface UserActionListener {
        void showMediaInfo(String rtmUid, int viewType);

        void setMirror(String rtmUid, int viewType, boolean isMirror);
    }

    private UserActionListener userActionListener;

    public void setUserActionListener(UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    public CallInfo getCallInfo(String userId) {
        return obtain(userId);
    }

    public void updateUser(CallInfo info, boolean notify) {
        update(info, notify);
    }

    @Override
    protected CallInfo create(String userId) {
        CallInfo info = new CallInfo();
        info.userId = userId;
        return info;
    }

    @Override
    protected String idOf(CallInfo info) {
        return info.userId;
    }

    @Override
    protected CharSequence nameOf(CallInfo info) {
        return info.displayName;
    }

    @Override
    protected View viewOf(CallInfo info, boolean camera) {
        return camera ? info.cameraView : info.screenView;
    }

    @Override
    protected boolean flipMirror(CallInfo info, boolean camera) {
        return camera ? (info.cameraMirror = !info.cameraMirror) : (info.screenMirror = !info.screenMirror);
    }

    @Override
    protected void onMirror(String userId, int viewType, boolean mirror) {
        if (userActionListener != null) {
            userActionListener.setMirror(userId, viewType, mirror);
        }
    }

    @Override
    protected void onMediaInfo(String userId, int viewType) {
        if (userActionListener != null) {
            userActionListener.showMediaInfo(userId, viewType);
        }
    }
}
