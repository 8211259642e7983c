// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.AbortableFuture): an InvocationFuture whose
// callback can be cancelled before it is delivered.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
