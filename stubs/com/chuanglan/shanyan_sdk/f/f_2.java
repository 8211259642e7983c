// Stand-in for the Shanyan one-key login SDK, under the names the code calls it by
// (com.chuanglan.shanyan_sdk.f.f_2): the one-key login result listener, told a result code and message.
package com.chuanglan.shanyan_sdk.f;

public interface f_2 {
    void a(int code, String result);
}
