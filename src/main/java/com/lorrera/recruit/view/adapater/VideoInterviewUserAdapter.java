package com.lorrera.recruit.view.adapater;

import com.app.lorrera.activity.adapter.VideoTileAdapter;
import com.lorrera.recruit.support.CallSession;

/**
 * The video interview's tiles over the recruiter's CallSession records, as VideoInterviewActivity
 * fills them: sessionId is the user id, url the display name, localView/muted the camera view and its
 * mirroring, remoteView/cameraOn the screen view and its mirroring.
 */
public class VideoInterviewUserAdapter extends VideoTileAdapter<CallSession> {

    public interface UserItemListener extends TileListener {
        void onShowMediaInfo(String user, int actionId);

        void onMirrorChanged(String user, int actionId, boolean enableMirror);

        default void onMediaInfo(String userId, int viewType) {
            onShowMediaInfo(userId, viewType);
        }

        default void onMirror(String userId, int viewType, boolean mirror) {
            onMirrorChanged(userId, viewType, mirror);
        }
    }

    public VideoInterviewUserAdapter() {
        super(userId -> {
            CallSession item = new CallSession();
            item.sessionId = userId;
            return item;
        }, item -> item.sessionId, item -> item.url, (item, camera) -> camera ? item.localView : item.remoteView,
                (item, camera) -> camera ? (item.muted = !item.muted) : (item.cameraOn = !item.cameraOn));
    }

    public void setUserItemListener(UserItemListener userItemListener) {
        setListener(userItemListener);
    }

    public CallSession obtainItem(String userId) {
        return obtain(userId);
    }

    public void updateItem(CallSession item, boolean notify) {
        update(item, notify);
    }
}
