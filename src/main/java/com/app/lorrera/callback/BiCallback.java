/*
 * Callback that delivers two results at once, such as a success flag with its data.
 */
package com.app.lorrera.callback;

/**
 * 双参数回调
 */
public interface BiCallback<T, K> {
    void onResult(T first, K second);
}
