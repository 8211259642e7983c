// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.RequestCallback): the result of a call on the
// in-process message store (see NimStore), delivered on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
