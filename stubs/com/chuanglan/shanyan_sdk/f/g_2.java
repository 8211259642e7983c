// Stand-in for the Shanyan one-key login SDK, under the names the code calls it by
// (com.chuanglan.shanyan_sdk.f.g_2): the auth-page open listener, told a result code and message.
package com.chuanglan.shanyan_sdk.f;

public interface g_2 {
    void a(int code, String result);
}
