// Stand-in for the Shanyan one-key login SDK, under the names the code calls it by
// (com.chuanglan.shanyan_sdk.f.c_2): the phone-number prefetch listener, told a result code and message.
package com.chuanglan.shanyan_sdk.f;

public interface c_2 {
    void a(int code, String result);
}
