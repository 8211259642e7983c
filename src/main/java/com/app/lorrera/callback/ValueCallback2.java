/*
 * Single-value callback used to hand back the outcome of a request.
 */
package com.app.lorrera.callback;

/**
 * 用于请求回调
 */
public interface ValueCallback2<T> {
    void onResult(T value);
}
