/*
 * Base adapter for lists of JSON objects. It starts with an empty data list and offers helpers
 * that turn a JSONArray into such a list before replacing or setting the data.
 */
package com.lorrera.recruit.view.adapater;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONQuickAdapter<K extends BaseViewHolder> extends BaseQuickAdapter<JSONObject, K> {
    public JSONQuickAdapter(int layoutResId) {
        super(layoutResId, new ArrayList<>());
    }

    public static List<JSONObject> toJSONObjectList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            // A null or empty array yields a new empty list.
            return new ArrayList<>();
        }
        List<JSONObject> jsonObjectList = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject returns null for entries that are not objects, so such entries become
            // null items.
            jsonObjectList.add(jsonArray.optJSONObject(i));
        }
        return jsonObjectList;
    }

    public void clearData() {
        // Notifies only when there was data to remove.
        if (mData != null && !mData.isEmpty()) {
            this.mData.clear();
            notifyDataSetChanged();
        }
    }

    public void replaceJsonData(JSONArray jsonArray) {
        super.replaceData(toJSONObjectList(jsonArray));
    }

    public void setJsonData(JSONArray jsonArray) {
        super.setNewData(toJSONObjectList(jsonArray));
    }
}
