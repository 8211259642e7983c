// Stand-in for the Shanyan one-key login SDK, under the names the code calls it by
// (com.chuanglan.shanyan_sdk.f.d_2): the init listener, told a result code and message.
package com.chuanglan.shanyan_sdk.f;

public interface d_2 {
    void a(int code, String result);
}
