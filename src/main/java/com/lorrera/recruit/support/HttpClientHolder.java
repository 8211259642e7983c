/*
 * Static holder for a primary and a backup Volley request queue, filled by RecruitApplication
 * during startup. Each getter returns null until its setter has run.
 */
package com.lorrera.recruit.support;

import com.android.volley.RequestQueue;

/**
 * 全局网络客户端实例持有器。
 */
public class HttpClientHolder {
    private static RequestQueue client;
    private static RequestQueue backupClient;

    public static RequestQueue getClient() {
        return client;
    }

    public static RequestQueue getBackupClient() {
        return backupClient;
    }

    public static void setClient(RequestQueue client) {
        HttpClientHolder.client = client;
    }

    public static void setBackupClient(RequestQueue backupClient) {
        HttpClientHolder.backupClient = backupClient;
    }
}
