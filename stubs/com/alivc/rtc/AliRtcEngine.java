// Stand-in for the Aliyun RTC SDK's AliRtcEngine (the SDK is not served here): an in-process
// channel registry with no media. Each getInstance() is one participant. Joining a channel (by
// conference id) succeeds and makes the members known to each other: online, and with auto
// publish their camera and microphone tracks available (and subscribed where auto subscribe is
// on). So remote users exist only when something else in this process joins the same channel.
// Leaving or destroying reports the user offline to the others. Callbacks run on the main thread.
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AliRtcEngine {
    /** The result code of a join whose auth info names no channel or no user. */
    public static final int ERR_JOIN_BAD_PARAM = -1;
    /** The result code of a join while already in a channel. */
    public static final int ERR_JOIN_ALREADY_JOINED = -2;

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo,
        AliRtcAudioTrackMic
    }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo,
        AliRtcVideoTrackCamera,
        AliRtcVideoTrackScreen,
        AliRtcVideoTrackBoth
    }

    public enum AliRtcNetworkQuality {
        AliRtcNetworkExcellent,
        AliRtcNetworkGood,
        AliRtcNetworkPoor,
        AliRtcNetworkBad,
        AliRtcNetworkVeryBad,
        AliRtcNetworkDisconnected,
        AliRtcNetworkUnknow
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto,
        AliRtcRenderModeStretch,
        AliRtcRenderModeFill,
        AliRtcRenderModeCrop
    }

    public enum AliRtcRenderMirrorMode {
        AliRtcRenderMirrorModeOnlyFront,
        AliRtcRenderMirrorModeAllEnabled,
        AliRtcRenderMirrorModeAllDisable
    }

    public static class AliVideoCanvas {
        public org.webrtc.sdk.SophonSurfaceView view;
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
        public AliRtcRenderMirrorMode mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
    }

    private static final Map<String, List<AliRtcEngine>> CHANNELS = new HashMap<>();
    private static int h5CompatibleMode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, AliRtcRemoteUserInfo> remoteUsers = new LinkedHashMap<>();
    private AliRtcEngineEventListener eventListener;
    private AliRtcEngineNotify engineNotify;
    private AliVideoCanvas localCanvas;
    private boolean previewing;
    private boolean speakerphone;
    private boolean autoPublish;
    private boolean autoSubscribe;
    private boolean audioCapturing = true;
    private boolean audioPlaying = true;
    private String channel;
    private String userId;
    private String displayName;

    private AliRtcEngine() {
    }

    public static AliRtcEngine getInstance(Context context) {
        return new AliRtcEngine();
    }

    public static void setH5CompatibleMode(int mode) {
        h5CompatibleMode = mode;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        eventListener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        engineNotify = notify;
    }

    public int enableSpeakerphone(boolean enable) {
        speakerphone = enable;
        return 0;
    }

    public int setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
        localCanvas = canvas;
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int stopAudioCapture() {
        audioCapturing = false;
        return 0;
    }

    public int stopAudioPlayer() {
        audioPlaying = false;
        return 0;
    }

    public int setAutoPublish(boolean autoPublish, boolean autoSubscribe) {
        this.autoPublish = autoPublish;
        this.autoSubscribe = autoSubscribe;
        return 0;
    }

    public int joinChannel(AliRtcAuthInfo authInfo, String userName) {
        int result = 0;
        if (channel != null) {
            result = ERR_JOIN_ALREADY_JOINED;
        } else if (authInfo == null || TextUtils.isEmpty(authInfo.getConferenceId()) || TextUtils.isEmpty(authInfo.getUserId())) {
            result = ERR_JOIN_BAD_PARAM;
        }
        final int joinResult = result;
        if (joinResult != 0) {
            post(() -> {
                if (eventListener != null) {
                    eventListener.onJoinChannelResult(joinResult);
                }
            });
            return joinResult;
        }
        channel = authInfo.getConferenceId();
        userId = authInfo.getUserId();
        displayName = userName;
        List<AliRtcEngine> members = CHANNELS.get(channel);
        if (members == null) {
            members = new ArrayList<>();
            CHANNELS.put(channel, members);
        }
        List<AliRtcEngine> others = new ArrayList<>(members);
        members.add(this);
        post(() -> {
            if (eventListener != null) {
                eventListener.onJoinChannelResult(0);
                if (autoPublish) {
                    eventListener.onPublishResult(0, userId);
                }
            }
        });
        for (AliRtcEngine other : others) {
            other.memberJoined(this);
            memberJoined(other);
        }
        return 0;
    }

    /** Makes a member of this engine's channel known to it. */
    private void memberJoined(AliRtcEngine member) {
        remoteUsers.put(member.userId, new AliRtcRemoteUserInfo(member.userId, member.displayName));
        String uid = member.userId;
        boolean published = member.autoPublish;
        post(() -> {
            if (engineNotify != null) {
                engineNotify.onRemoteUserOnLineNotify(uid);
                if (published) {
                    engineNotify.onRemoteTrackAvailableNotify(uid, AliRtcAudioTrack.AliRtcAudioTrackMic, AliRtcVideoTrack.AliRtcVideoTrackCamera);
                }
            }
            if (published && autoSubscribe && eventListener != null) {
                eventListener.onSubscribeResult(uid, 0, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcAudioTrack.AliRtcAudioTrackMic);
            }
        });
    }

    private void memberLeft(String uid) {
        post(() -> {
            if (engineNotify != null) {
                engineNotify.onRemoteUserOffLineNotify(uid);
            }
            remoteUsers.remove(uid);
        });
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        List<AliRtcEngine> members = CHANNELS.get(channel);
        if (members != null) {
            members.remove(this);
            for (AliRtcEngine other : members) {
                other.memberLeft(userId);
            }
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
        }
        channel = null;
        remoteUsers.clear();
        post(() -> {
            if (eventListener != null) {
                eventListener.onLeaveChannelResult(0);
            }
        });
        return 0;
    }

    /** Null for a user who is not in this engine's channel. */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return remoteUsers.get(uid);
    }

    public int setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        AliRtcRemoteUserInfo info = remoteUsers.get(uid);
        if (info == null) {
            return -1;
        }
        if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            info.screenCanvas = canvas;
        } else {
            info.cameraCanvas = canvas;
        }
        return 0;
    }

    /**
     * The asked stats of a remote user's track as "key: value" lines: width and height of the
     * view rendering it, and FPS and loss rate 0, as no media flows. Empty for an unknown user.
     */
    public String getMediaInfoWithUserId(String uid, AliRtcVideoTrack track, String[] keys) {
        AliRtcRemoteUserInfo info = remoteUsers.get(uid);
        if (info == null || keys == null) {
            return "";
        }
        AliVideoCanvas canvas = track == AliRtcVideoTrack.AliRtcVideoTrackScreen ? info.screenCanvas : info.cameraCanvas;
        View view = canvas == null ? null : canvas.view;
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            int value = 0;
            if ("Width".equals(key) && view != null) {
                value = view.getWidth();
            } else if ("Height".equals(key) && view != null) {
                value = view.getHeight();
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(key).append(": ").append(value);
        }
        return text.toString();
    }

    public void destroy() {
        leaveChannel();
        eventListener = null;
        engineNotify = null;
        localCanvas = null;
        previewing = false;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
