/*
 * Declares the getCode and getLifecycle accessors that BasicOkHttpClient calls, plus a public
 * withName that returns a RequestConfig.
 */
package com.basic.tools.network;

import androidx.lifecycle.Lifecycle;

public final class RequestConfig {

    int getCode() {
        throw null;
    }

    Lifecycle getLifecycle() {
        throw null;
    }

    public RequestConfig withName(String name) {
        throw null;
    }
}
