/*
 * Fits the generic tile adapter to CallInfo records: the constructor's lambdas tell it how to make
 * a record for a user id and how to read its id, name and camera or screen view. Tile taps and
 * long presses reach a UserActionListener, whose default methods pass them on to showMediaInfo and
 * setMirror.
 */
package com.app.lorrera.activity.adapter;

import com.app.lorrera.net.CallInfo;

/**
 * The video interview's tiles over the seeker's CallInfo records.
 */
public class VideoInterviewUserAdapter extends VideoTileAdapter<CallInfo> {

    public interface UserActionListener extends TileListener {
        void showMediaInfo(String rtmUid, int viewType);

        void setMirror(String rtmUid, int viewType, boolean isMirror);

        default void onMediaInfo(String userId, int viewType) {
            showMediaInfo(userId, viewType);
        }

        default void onMirror(String userId, int viewType, boolean mirror) {
            setMirror(userId, viewType, mirror);
        }
    }

    /**
     * The last lambda toggles cameraMirror or screenMirror and returns the value of that
     * assignment, so a tap on a tile whose flag was false reports true.
     */
    public VideoInterviewUserAdapter() {
        super(userId -> {
            CallInfo info = new CallInfo();
            info.userId = userId;
            return info;
        }, info -> info.userId, info -> info.displayName, (info, camera) -> camera ? info.cameraView : info.screenView,
                (info, camera) -> camera ? (info.cameraMirror = !info.cameraMirror) : (info.screenMirror = !info.screenMirror));
    }

    public void setUserActionListener(UserActionListener userActionListener) {
        setListener(userActionListener);
    }

    public CallInfo getCallInfo(String userId) {
        // A user not yet listed gets a new record that no tile shows until updateUser is called
        // with it.
        return obtain(userId);
    }

    public void updateUser(CallInfo info, boolean notify) {
        update(info, notify);
    }
}
