// Stand-in for the QQ open SDK (com.tencent.connect.auth.QQToken): the app's QQ credentials; with QQ
// not installed no login fills in a user.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
