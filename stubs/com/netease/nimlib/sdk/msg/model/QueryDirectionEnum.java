// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.model.QueryDirectionEnum): whether a history
// query reads messages older or newer than its anchor.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD,
    QUERY_NEW
}
