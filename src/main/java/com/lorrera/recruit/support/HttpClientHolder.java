package com.lorrera.recruit.support;

import b.c.a.m;

/**
 * 全局网络客户端实例持有器。
 */
public class HttpClientHolder {
    /**
     * Both clients stay null until RecruitApplication sets them, which it does only in the main
     * process.
     */
    private static m client;
    private static m backupClient;

    public static m getClient() {
        return client;
    }

    public static m getBackupClient() {
        return backupClient;
    }

    public static void setClient(m client) {
        HttpClientHolder.client = client;
    }

    public static void setBackupClient(m backupClient) {
        HttpClientHolder.backupClient = backupClient;
    }
}
