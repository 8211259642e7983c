// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.Observer): receives the events of the
// in-process message store (see NimStore).
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
