// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.auth.AuthService): logging in makes the account
// the owner of the in-process store's view (see NimStore); messages that wait for it are then
// delivered to the receive observers.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
