// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.SDKOptions): the options given to NIMClient.init.
// The in-process store needs no app key; it is kept only as given.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String appKey;
}
