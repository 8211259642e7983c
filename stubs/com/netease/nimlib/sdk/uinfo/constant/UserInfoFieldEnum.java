// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum): the fields of
// the logged-in account's user info that UserService.updateUserInfo sets.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name,
    AVATAR
}
