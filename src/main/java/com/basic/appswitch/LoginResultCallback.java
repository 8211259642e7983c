/*
 * Reports whether a login or authorization attempt ended logged in.
 */
package com.basic.appswitch;

public interface LoginResultCallback {
    void onResult(boolean isLogin);
}
