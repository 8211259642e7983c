// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.uinfo.UserService): user infos are what each
// account registered with updateUserInfo while logged in; the in-process store (see NimStore)
// keeps them for all accounts.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.Map;

public interface UserService {
    /** The registered info of the account, or null. */
    NimUserInfo getUserInfo(String account);

    /** The registered infos of those accounts that have one. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);

    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
