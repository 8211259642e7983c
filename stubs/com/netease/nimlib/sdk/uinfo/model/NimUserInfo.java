// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.uinfo.model.NimUserInfo): the user info the
// in-process store (see NimStore) keeps per account.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
}
