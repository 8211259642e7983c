// Stand-in for the Alibaba real-person verification SDK (com.alibaba.security.realidentity.RPVerify): there is no face
// verification service here, so a started verification ends as not passed (AUDIT_FAIL), reported
// on the main thread as the service's answer would be.
package com.alibaba.security.realidentity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPVerify {

    public static void init(Context context) {
    }

    /**
     * The environment itself is fine; only the verification cannot pass.
     */
    public static void checkEnvironment(Context context) throws RPVerifyCheckEnvException {
    }

    public static void start(Context context, String verifyToken, RPEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFinish(RPResult.AUDIT_FAIL, "-1", "no real-person verification service"));
    }
}
