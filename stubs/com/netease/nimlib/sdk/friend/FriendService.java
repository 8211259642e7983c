// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.friend.FriendService): the logged-in account's
// black list, a set kept by the in-process store (see NimStore). A message to an account that has
// the sender in its black list is kept from that account and marked isInBlackList().
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

public interface FriendService {
    InvocationFuture<Void> addToBlackList(String account);

    InvocationFuture<Void> removeFromBlackList(String account);

    boolean isInBlackList(String account);
}
