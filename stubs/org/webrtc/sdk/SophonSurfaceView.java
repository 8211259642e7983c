// Stand-in for the Aliyun RTC SDK's SophonSurfaceView (the SDK is not served here): a plain
// SurfaceView that a video canvas names; the stand-in engine renders no media into it.
package org.webrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {
    public SophonSurfaceView(Context context) {
        super(context);
    }

    public SophonSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
