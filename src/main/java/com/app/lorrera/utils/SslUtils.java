package com.app.lorrera.utils;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Socket factory for HTTPS calls to public hosts made with the Apache client.
 */
public class SslUtils {

    /**
     * Checks server certificates against the system trust store.
     */
    public static SSLSocketFactory getSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
