// Stand-in for the Aliyun RTC SDK's ALI_RTC_INTERFACE (the SDK is not served here); only the
// nested types named in listener signatures.
package org.webrtc.alirtcInterface;

public class ALI_RTC_INTERFACE {
    public enum AliRTCSDK_Client_Role {
        AliRTCSDK_Interactive,
        AliRTCSDK_live
    }

    public static class AliRtcStats {
    }
}
