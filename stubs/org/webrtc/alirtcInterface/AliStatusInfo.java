// Stand-in for the Aliyun RTC SDK's AliStatusInfo (the SDK is not served here); only named in a listener
// signature, the in-process stand-in never sends one.
package org.webrtc.alirtcInterface;

public class AliStatusInfo {
}
