/*
 * Fetches a list through NetWorkRequestUtils with no parameters and passes the array's objects to
 * the attached ErrorView, followed by a state code. The code is 2 when there are rows, and 3 when
 * there are none, when the answer is not a success, or when parsing fails. attach must come first,
 * since requestData sends with the stored activity.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the job (or tag) list that PositionSelectionActivity offers as a filter. The apiName comes
 * from the caller, for example get_apply_jobs or get_fav_tag, and the answer's data is the array.
 */
public class DataPresenter {

    private Activity activity;
    private ErrorView view;

    public void attach(Activity activity, ErrorView view) {
        this.activity = activity;
        this.view = view;
    }

    public void requestData(String apiName) {
        NetWorkRequestUtils.request(activity, apiName, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // A null view, whether attach was never called or was called with null, drops the
                // answer.
                if (view == null) return;
                List<JSONObject> items = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            // optJSONObject gives null for an entry that is not an object, so the
                            // list can hold nulls.
                            items.add(array.optJSONObject(i));
                        }
                        view.showItems(items);
                        // An empty array still calls showItems with an empty list, and then
                        // reports 3 with 暂无信息.
                        view.showErrorMessage(items.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showErrorMessage(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                }
            }
        });
    }
}
