/*
 * Plain mutable holder for one call's session id, URL, local and remote video views, and camera
 * and mute flags.
 */
package com.lorrera.recruit.support;

import org.webrtc.sdk.SophonSurfaceView;

public class CallSession {

    public String sessionId;
    public String url;
    public SophonSurfaceView localView;
    public SophonSurfaceView remoteView;
    public boolean cameraOn;
    public boolean muted;

}
