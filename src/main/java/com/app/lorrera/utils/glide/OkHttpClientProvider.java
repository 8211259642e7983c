package com.app.lorrera.utils.glide;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that every Glide image load shares.
 */
public class OkHttpClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
