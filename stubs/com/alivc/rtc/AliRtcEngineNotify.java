// Stand-in for the Aliyun RTC SDK's AliRtcEngineNotify (the SDK is not served here): the engine's
// news about the other members of the channel.
package com.alivc.rtc;

import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

/**
 * The stub AliRtcEngine calls only onRemoteUserOnLineNotify, onRemoteTrackAvailableNotify and
 * onRemoteUserOffLineNotify; stats, bye and first-packet or first-frame callbacks never fire here.
 */
public abstract class AliRtcEngineNotify {
    public void onRemoteUserOnLineNotify(String uid) {
    }

    public void onRemoteUserOffLineNotify(String uid) {
    }

    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                             AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }

    public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
    }

    public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                         AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }

    public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats stats) {
    }

    public void onBye(int code) {
    }

    public void onParticipantSubscribeNotify(AliSubscriberInfo[] infos, int count) {
    }

    public void onParticipantUnsubscribeNotify(AliParticipantInfo[] infos, int count) {
    }

    public void onParticipantStatusNotify(AliStatusInfo[] infos, int count) {
    }

    public void onFirstPacketSent(String uid, String streamLabel, String trackLabel, int timeCost) {
    }

    public void onFirstPacketReceived(String uid, String streamLabel, String trackLabel, int timeCost) {
    }

    public void onFirstFramereceived(String uid, String streamLabel, String trackLabel, int timeCost) {
    }
}
