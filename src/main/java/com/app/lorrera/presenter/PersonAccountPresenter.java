/*
 * Account-level requests for a contact: remarks, tags, the not-interested flag and the Weixin
 * binding. Each method posts to one endpoint through NetWorkRequest and turns the JSON reply's
 * "success" flag into a callback. Unparsable replies are reported as failure rather than thrown.
 * The setting writes in addTag, updateRemark and setNotInterested all go through
 * saveAccountSettings, which sends the given map to "set_rong_person_account_set".
 */
package com.app.lorrera.presenter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.callback.BiCallback;
import com.app.lorrera.callback.ValueCallback2;
import com.app.lorrera.utils.NimChatManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人账号的Presenter
 */
public class PersonAccountPresenter extends ActivityPresenter {

    public PersonAccountPresenter(Activity activity) {
        super(activity);
    }

    /**
     * 添加备注
     *
     * @param accountId 需要添加备注的账号id
     * @param remark    备注
     * @param callback  添加结果回调
     */
    public void addTag(String accountId, String remark, @Nullable BiCallback<Boolean, Object> callback) {
        // Only account_id is always sent; tag_name is added only when remark is non-empty.
        Map<String, String> param = new HashMap<>();
        param.put("account_id", accountId);

        if (!TextUtils.isEmpty(remark)) {
            param.put("tag_name", remark);
        }

        // The callback gets true with the returned data object, or false with the server message,
        // or false with null when the reply cannot be parsed.
        saveAccountSettings(param, callback);
    }

    /**
     * The callback is called once, with true only for success:true and false for any other or
     * unparsable reply. It is used without a null check, so it must be non-null.
     */
    public void unbindWeixin(ValueCallback2<Boolean> callback) {
        NetWorkRequest.request(activity, "unbind_person_weixin", null, (String result) -> {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.optBoolean("success")) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(false);
            }
        });
    }

    /**
     * 删除备注
     *
     * @param id       对应id
     * @param callback 删除结果回调
     */
    public void deleteTag(String id, @Nullable ValueCallback2<Boolean> callback) {
        // Only the given id is sent. The optional callback gets true only when the reply has
        // success:true.
        Map<String, String> param = new HashMap<>();
        param.put("id", id);

        NetWorkRequest.request(activity, "del_rong_person_account_tag", param, (String response) -> {
            try {
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.optBoolean("success")) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * 获取微信绑定状态
     *
     * @param callback 获取结果回调
     */
    public void fetchWeixinBindStatus(@NonNull BiCallback<Boolean, String> callback, boolean isBind) {
        // isBind is the caller's current state. On failure it is echoed back with an empty path,
        // so the caller's state is returned unchanged.
        NetWorkRequest.request(activity, "get_person_weixin", null, (String result) -> {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.optBoolean("success")) {
                    // On success the status and bind path come from "data". A missing data object
                    // throws, and the catch then returns isBind with an empty path.
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    String weixinBindPath = dataObj.optString("weixin_bind_path");
                    callback.onResult(dataObj.optBoolean("status"), weixinBindPath);
                } else {
                    callback.onResult(isBind, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(isBind, "");
            }
        });
    }

    /**
     * 获取账号的全部配置
     *
     * @param accountId 账号
     * @param callback  获取结果回调
     */
    public void fetchAccountSettings(String accountId, ValueCallback2<JSONObject> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account_id", accountId);
        NetWorkRequest.request(activity, "get_rong_person_account_set", params, (String response) -> {
            try {
                JSONObject responseObj = new JSONObject(response);
                // The callback gets the whole data object, or null for a failed or unparsable
                // reply; a success reply without "data" also yields null through optJSONObject.
                if (responseObj.optBoolean("success")) {
                    JSONObject dataObj = responseObj.optJSONObject("data");
                    callback.onResult(dataObj);
                } else {
                    callback.onResult(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
        });
    }

    /**
     * 保存账号的配置
     *
     * @param params   保存的配置
     * @param callback 保存结果回调
     */
    public void saveAccountSettings(Map<String, String> params, @Nullable BiCallback<Boolean, Object> callback) {
        // The second callback argument changes type with the outcome: the data JSONObject on
        // success, the msg string on failure, and null when the reply cannot be parsed.
        NetWorkRequest.request(activity, "set_rong_person_account_set", params, (String result) -> {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.optBoolean("success")) {
                    JSONObject tagObj = resultObj.optJSONObject("data");

                    if (callback != null) {
                        callback.onResult(true, tagObj);
                    }
                } else {
                    String errMsg = resultObj.optString("msg");

                    if (callback != null) {
                        callback.onResult(false, errMsg);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * 给联系人更新备注
     *
     * @param accountId 联系人id
     * @param remark    新的备注
     * @param callback  保存结果回调
     */
    public void updateRemark(String accountId, String remark, @Nullable ValueCallback2<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account_id", accountId);
        // remark is sent even when empty, unlike addTag's tag_name.
        params.put("remark", remark);
        // The data part of the result is dropped; only the success flag reaches the caller.
        saveAccountSettings(params, (Boolean success, Object data) -> {
            if (callback != null) {
                callback.onResult(success);
            }
        });
    }

    /**
     * 设置不感兴趣
     *
     * @param accountId       联系人id
     * @param isNotInterested 是否不感兴趣
     * @param callback        保存结果回调
     */
    public void setNotInterested(String accountId, boolean isNotInterested, @Nullable ValueCallback2<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account_id", accountId);
        // The flag is sent as "1" or "0".
        params.put("is_not_interested", isNotInterested ? "1" : "0");
        saveAccountSettings(params, (Boolean success, Object data) -> {
            // The mute list is reloaded after every save, successful or not, before the caller
            // hears the result.
            NimChatManager.getInstance().loadMuteList();

            if (callback != null) {
                callback.onResult(success);
            }
        });
    }
}
