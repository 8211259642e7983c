/*
 * Static slots for two Volley request queues, primary and secondary. Each getter returns null
 * until its setter runs, and setting a slot again only replaces the stored reference.
 */
package com.app.lorrera.net;

import com.android.volley.RequestQueue;

public class ClientHolder {
    private static RequestQueue primaryClient;
    private static RequestQueue secondaryClient;

    public static RequestQueue getPrimaryClient() {
        return primaryClient;
    }

    public static RequestQueue getSecondaryClient() {
        return secondaryClient;
    }

    public static void setPrimaryClient(RequestQueue client) {
        primaryClient = client;
    }

    public static void setSecondaryClient(RequestQueue client) {
        secondaryClient = client;
    }
}
