/*
 * Downloads all server configuration tables in one request, caches each into its own file through
 * registered CodeTableEntry objects, and applies a few feature switches from the same response.
 * One shared instance tracks two flags: loading blocks overlapping requests, and loaded stops
 * repeated non-forced refreshes. The server is sent the stored base_version, and tables are
 * rewritten only when the returned version differs. Callers read a table through loadTable with a
 * registered raw resource id, which may itself force a refresh when the cache is unusable.
 */
package com.app.lorrera.utils.codetable;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.RawRes;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.CompanyFragment;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.utils.UserPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理服务器配置表数据的下载与缓存工作。
 */
public class CodeTableManager {
    private boolean loaded = false;
    private boolean loading = false;
    private SparseArray<CodeTableEntry> entries = new SparseArray<>();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CodeTableManager instance = null;
    private static String basePath;

    static {
        basePath = AppPaths.appDir + File.separator + "code_table" + File.separator;
    }

    public static CodeTableManager getInstance() {
        if (instance == null) {
            synchronized (CodeTableManager.class) {
                if (instance == null) instance = new CodeTableManager();
            }
        }
        return instance;
    }

    private CodeTableManager() {
        register(new CodeTableEntry(R.raw.company_search_industry, basePath + "calling_data", "calling_data"));
        register(new CodeTableEntry(R.raw.job_category_datas, basePath + "job_category_datas", "jobsort_data"));
        // Both job entries read the same jobsort_data array from the response; this one prunes
        // children that repeat their parent before saving.
        register(new JobSortEntry(R.raw.job_category_datas_no_all, basePath + "job_category_no_all_file", "jobsort_data"));
        File file = new File(basePath);
        if (!file.exists()) file.mkdirs();
    }

    private String currentVersion() {
        return UserPreferences.getCodeTableVersion();
    }

    private void handleResponse(String oldVersion, String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean success = json.optBoolean("success");
            if (success) {
                JSONObject data = json.optJSONObject("data");
                String newVersion = data.optString("base_version");
                // 服务器端版本号变化
                if (!TextUtils.equals(oldVersion, newVersion)) {
                    // Tables first, version second: if saving throws, the old version stays, so
                    // the next refresh fetches again; loaded and the config switches are skipped
                    // too.
                    saveTables(data);
                    saveVersion(newVersion);
                }
                loaded = true;
                applyConfig(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Reset in finally so a parse or save failure still allows a later refresh.
            loading = false;
        }
    }

    private void saveVersion(String newVersion) {
        UserPreferences.setCodeTableVersion(newVersion);
    }

    private void applyConfig(JSONObject data) {
        LoginManager.getInstance().setClickOnceLogin(data);
        // Statistics are on only when the flag is the string "1"; company_explore_show defaults to
        // true when absent.
        ScreenExposureStatisticsUtils.getInstance().setEnabled(TextUtils.equals("1", data.optString("enable_exposure_statistics")));
        CompanyFragment.famousCompany = data.optBoolean("company_explore_show", true);
    }

    private void saveTables(JSONObject data) throws JSONException {
        for (int i = 0; i < entries.size(); i++) {
            CodeTableEntry entry = entries.valueAt(i);
            if (TextUtils.isEmpty(entry.key)) continue;
            JSONArray list = data.optJSONArray(entry.key);
            // A registered key missing from the response aborts the rest of the loop; tables
            // already written before it stay written.
            if (list == null || list.length() <= 0)
                throw new JSONException("data is empty");
            entry.save(list);
        }
    }

    /**
     * 请求服务器
     *
     * @param force 为 true 时忽略本地版本号，强制重新获取全部数据
     */
    public void refresh(boolean force) {
        if (!force && loaded) return; // 已经加载过无需重新加载
        if (loading) return; // 正在加载中，忽略本次更新
        loading = true;
        String version = force ? "" : currentVersion();
        Map<String, String> params = new HashMap<>();
        params.put("base_version", version);
        NetWorkRequest.request(null, "get_all_code", params, response -> handleResponse(version, response));
    }

    public String loadTable(Context context, @RawRes int resId) {
        // Entries are keyed by raw resource id, so only ids passed to register are accepted.
        CodeTableEntry entry = entries.get(resId);
        if (entry == null) {
            throw new IllegalArgumentException("请先将raw资源注册到映射表中");
        }
        return entry.loadContent(context, this);
    }

    public void register(CodeTableEntry entry) {
        // A second entry with the same resource id replaces the first.
        entries.put(entry.rawResId, entry);
    }
}
