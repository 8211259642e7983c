/*
 * Shows the user's blacklist in a PageListView, loading it page by page from the
 * "get_rong_blacklist" request, and removes entries through the NetEase IM FriendService. attach
 * must run before either method because both use the view. The blacklist field is shared:
 * loadBlacklist fills it and removeFromBlacklist deletes from it by position, so a position must
 * refer to the list as last shown. Every load ends by passing the list to showPage, whatever the
 * outcome.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.PageListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlacklistPresenter{

    private Activity activity;
    private PageListView view;

    /**
     * Cleared by a successful first page; later pages append.
     */
    private List<JSONObject> blacklist = new ArrayList<>();
    /**
     * Reused across loads; each call overwrites the paging keys and updateflag in place.
     */
    private Map<String, String> requestParams = new HashMap<>();

    /**
     * Only the success callback touches the list; the failure and exception callbacks just hide
     * loading and toast, leaving the rows unchanged. For example removing position 0 from a
     * two-row list leaves one row and shows it, while removing the only row also reports 3.
     */
    public void removeFromBlacklist(String userId, final int position) {
        // hideLoading runs once the IM service answers, or if the request cannot be sent.
        view.showLoading("");
        try {
            NIMClient.getService(FriendService.class).removeFromBlackList(userId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    view.hideLoading();
                    // Removes by index, so the row must still sit at position when the IM service
                    // answers.
                    blacklist.remove(position);
                    view.showPage(blacklist);
                    ToastUtils.showToast("解除黑名单成功");
                    if (blacklist.size() == 0) view.showErrorMessage(3, "暂无信息");
                }

                @Override
                public void onFailed(int code) {
                    view.hideLoading();
                    ToastUtils.showToast("解除黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    view.hideLoading();
                    ToastUtils.showToast("解除黑名单失败");
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
            view.hideLoading();
        }
    }

    public void attach(Activity activity, PageListView view) {
        this.view = view;
        this.activity = activity;
    }

    public void loadBlacklist() {
        requestParams.put("page_pageno", view.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getKeyword());
        NetWorkRequestUtils.request(activity, "get_rong_blacklist", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        boolean isNextPage = json.optJSONObject("page").optBoolean("page_isnextpage");
                        String time = json.optString("time");
                        // The server time is stored after every successful page here, not just
                        // page 1, so the next request sends the latest value.
                        view.setKeyword(time);
                        // Rows sit directly in data, not under data.list; a missing array throws
                        // in the loop below and lands in the catch.
                        JSONArray array = json.optJSONArray("data");
                        if (view.getPageNo() == 1) blacklist.clear();
                        for (int i = 0; i < array.length(); i++) {
                            blacklist.add(array.optJSONObject(i));
                        }
                        view.updateItemStatus(array.length(), isNextPage);
                        // Reports 2 when rows remain after this page and 3 when none do.
                        view.showErrorMessage(blacklist.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showErrorMessage(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs after every outcome, so a failed page still redraws the rows kept from
                    // earlier pages.
                    view.showPage(blacklist);
                }
            }
        });
    }
}
