package com.app.lorrera.net;

import lib.client.core.Client;

/**
 * Static holders for two clients; each getter returns null until its setter runs, and a later set
 * replaces the earlier client.
 */
public class ClientHolder {
    private static Client primaryClient;
    private static Client secondaryClient;

    public static Client getPrimaryClient() {
        return primaryClient;
    }

    public static Client getSecondaryClient() {
        return secondaryClient;
    }

    public static void setPrimaryClient(Client client) {
        primaryClient = client;
    }

    public static void setSecondaryClient(Client client) {
        secondaryClient = client;
    }
}
