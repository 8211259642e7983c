// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.model.CustomMessageConfig): per-message
// options; there is no push service here, so enablePush is only kept.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enablePush = true;
}
