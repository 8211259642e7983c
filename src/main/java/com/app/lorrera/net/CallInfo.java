/*
 * Plain mutable state for a call: channel, peer and user ids, local and remote render views,
 * camera and screen views with mirror flags, and mic and camera switches.
 */
package com.app.lorrera.net;

import android.view.View;

import org.webrtc.sdk.SophonSurfaceView;

public class CallInfo {
    public String channelId;
    public boolean cameraEnabled;
    public SophonSurfaceView localView;
    public boolean micEnabled;
    public String peerId;
    public SophonSurfaceView remoteView;
    public String userId;
    public String displayName;
    public View cameraView;
    public boolean cameraMirror;
    public View screenView;
    public boolean screenMirror;
}
