// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.uinfo.model.UserInfo): an account's name and
// avatar as registered with UserService.updateUserInfo.
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();

    String getAvatar();
}
