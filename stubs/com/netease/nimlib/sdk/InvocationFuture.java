// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.InvocationFuture): hands the result of a call
// on the in-process message store (see NimStore) to the callback, on the main thread.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
