/*
 * Holds one configuration table's bundled raw resource, cache file path and JSON key. It reads the
 * table back from the cache file, falling back to the bundled copy, and writes fresh arrays to
 * that file inside a response-shaped envelope. CodeTableManager calls save during a refresh and
 * loadContent when a caller asks for a table.
 */
package com.app.lorrera.utils.codetable;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RawRes;

import com.basic.file.FileUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置表实体，负责管理配置表的存取
 */
public class CodeTableEntry {
    /**
     * Also the lookup key in CodeTableManager's entries, so each resource id maps to one entry.
     */
    @RawRes
    int rawResId; // 配置表的资源id
    String filePath; // 配置表本地缓存路径
    String key; // 配置表json中对应的key

    public CodeTableEntry(@RawRes int rawResId, String filePath, String key) {
        this.rawResId = rawResId;
        this.filePath = filePath;
        this.key = key;
    }

    /**
     * This is the envelope shape the cache reader expects; save replaces the empty data
     * placeholder with the real array.
     */
    protected JSONObject buildResponse() throws JSONException {
        return new JSONObject()
                .putOpt("success", "true")
                .putOpt("code", "1")
                .putOpt("msg", "").putOpt("data", "")
                .putOpt("time", System.currentTimeMillis());
    }

    public String loadContent(Context context, CodeTableManager manager) {
        String data = null;
        try {
            data = FileUtils.readText(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A cache counts as usable only when it parses and its data array is non-empty; otherwise
        // data is blanked so the fallback below runs.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                JSONArray list = json.optJSONArray("data");
                if (list == null || list.length() <= 0) data = "";
            } catch (JSONException e) {
                e.printStackTrace();
                data = "";
            }
        }
        // 没有缓存，或读取失败
        if (TextUtils.isEmpty(data)) {
            // Forces a full server fetch so the cache gets rebuilt, then serves the bundled copy
            // for this call.
            manager.refresh(true);
            try {
                data = FileUtils.readTextStream(context.getResources().openRawResource(rawResId));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public void save(JSONArray list) throws JSONException {
        JSONObject response = buildResponse().putOpt("data", list);
        try {
            FileUtils.writeText(filePath, response.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // Rewrapped so callers deal with one exception type; in CodeTableManager it makes the
            // whole refresh skip storing the new version.
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }

}
