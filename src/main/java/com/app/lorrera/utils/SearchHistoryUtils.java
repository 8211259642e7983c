/*
 * Keeps two capped search histories as JSON array text in files: full search conditions at
 * AppPaths.searchHistoryPath and job keywords at AppPaths.footprintPath. Each save reads the file,
 * drops an older entry that matches the new one, puts the new entry first, trims the array and
 * writes it back, so index 0 holds the most recent search. The two methods share no state besides
 * these files and can be called in any order.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;

import com.basic.file.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索历史相关的代码
 * 搜索条件历史与职位搜索关键字历史以 JSON 数组的形式保存在文件中，最多保存5条
 */

public class SearchHistoryUtils {


    /**
     * 将用户的搜索条件历史记录和当前搜索保存
     * @param conditionParams 当前搜索条件及搜索内容
     * @param jobCount 当前搜索到的职位数
     */
    public static void saveSearchConditionHistory(HashMap<String, String> conditionParams, String jobCount) {
        if (conditionParams == null || conditionParams.size() == 0) {
            return;
        }
        try {
            //来源页面标记不参与保存
            conditionParams.remove("comeFromThatActivity");
            String keyword = conditionParams.get("keyword");
            String salaryMin = conditionParams.get("salary_min");
            String salaryMax = conditionParams.get("salary_max");
            final String area = conditionParams.get("areatext");
            String jobSort = conditionParams.get("jobSort_name");
            String issueTime = conditionParams.get("issuetimetext");


            //拼接展示文本，每个条件后面带上","
            String showText = "";
            //关键字有值时加上逗号
            if (!TextUtils.isEmpty(keyword)) {
                showText = keyword + ",";
            }
            // Salary is added even when both bounds are empty; e.g. min empty and max 8000 give
            // 薪资不限-8000, and with keyword java and no other fields showText becomes
            // java,薪资不限-8000, .
            showText += "薪资" + (TextUtils.isEmpty(salaryMin) ? "不限" : salaryMin) + "-" + (TextUtils.isEmpty(salaryMax) ? "不限" : salaryMax) + ",";
            if (!TextUtils.isEmpty(area)) {
                showText += area + ",";
            }
            if (!TextUtils.isEmpty(jobSort)) {
                showText += jobSort + ",";
            }
            if (!TextUtils.isEmpty(issueTime)) {
                showText += issueTime + ",";

            }


            //增加一个属性搜索展示文本
            JSONObject tmpConditionJson = null;
            if (!TextUtils.isEmpty(showText)) {//有搜索条件
                tmpConditionJson = JsonUtils.toJsonObject(conditionParams);
            } else {//未设置搜索条件则不保存
                return;
            }

            if (tmpConditionJson == null) {
                return;
            }
            //保存展示文本
            tmpConditionJson.put("appendStr", showText);
            String countNumber = jobCount;
            // An empty or "0" count is stored as 未找到职位; e.g. "120" becomes 约120个职位. The count is
            // kept as this display text, not as a number.
            if (TextUtils.isEmpty(countNumber) || countNumber.equals("0")) {
                countNumber = "未找到职位";
            } else {
                countNumber = "约" + countNumber + "个职位";
            }
            tmpConditionJson.put("jobCount", countNumber);


            String fileName = AppPaths.searchHistoryPath;
            String appStr = FileUtils.readText(fileName);

            if (TextUtils.isEmpty(appStr)) {//没有历史记录时直接写入当前条件
                JSONArray newHistory = new JSONArray();
                newHistory.put(tmpConditionJson);
                FileUtils.writeText(fileName, newHistory.toString());
                return;
            }
            // Content that does not parse as a JSON array throws here and goes to the catch below,
            // which deletes the file.
            JSONArray history = new JSONArray(appStr);
            //判断数组中是否有与showText值相同的对象，有的话把老的删除，将新搜索追加到数组开头
            for (int i = 0; i < history.length(); i++) {
                JSONObject json = history.optJSONObject(i);
                // Entries match by display text only, so two searches with equal text but other
                // differing parameters replace each other; only the first match is removed.
                if (json.optString("appendStr").equals(showText)) {//如果当前点击条件已经存在了就删掉，保证最新在第一条
                    history = JsonUtils.removeAt(history, i);
                    break;
                }
            }
            history = JsonUtils.insertJsonObject(0, history == null ? new JSONArray() : history, tmpConditionJson);
            if (history != null) {
                // With at most 5 entries stored, inserting one gives at most 6, and removing index
                // 5 drops the oldest; e.g. 5 saved plus a new one leaves the new one and the 4
                // newest old ones.
                if (history.length() >= 6) {//最多只保存5条记录
                    history = JsonUtils.removeAt(history, 5);
                }
            }
            String saveString = "";
            if (history != null) {
                saveString = history.toString();
            }

            FileUtils.writeText(AppPaths.searchHistoryPath, saveString);

        } catch (Exception e) {
            // Any failure, including unreadable JSON, deletes the history file, so the next save
            // starts from an empty history.
            File file = new File(AppPaths.searchHistoryPath);
            if (file.exists()) {
                file.delete();
            }
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 将用户的职位搜索关键字历史记录和当前搜索保存
     * @param conditionParams 当前搜索条件及搜索内容
     */
    public static void saveJobSearchHistory(HashMap<String, String> conditionParams) {
        try {
            if (conditionParams == null || conditionParams.size() == 0) {
                return;
            }
            String keyword = conditionParams.get("keyword");
            String searchType = conditionParams.get("searchtype");
            // Only job searches with a non-empty keyword are recorded; any other search type
            // returns without touching the file.
            if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(searchType) || !searchType.equals("job")) {
                return;
            }
            JSONObject tmpConditionJson = JsonUtils.toJsonObject(conditionParams);
            if (tmpConditionJson == null) {
                return;
            }
            JSONArray conditionJsonArray = new JSONArray();
            conditionJsonArray.put(tmpConditionJson);//当前关键字放到顶部
            String tmpKeyWord;//定义一个保存关键字的变量
            JSONObject tmpJson;
            String appStr = FileUtils.readText(AppPaths.footprintPath);
            if (!TextUtils.isEmpty(appStr)) {//判断是否有历史记录
                JSONArray historyArray = new JSONArray(appStr);//遍历历史记录
                for (int i = 0; i < historyArray.length(); i++) {//查找有无相同的关键字，有则移除
                    tmpJson = historyArray.optJSONObject(i);
                    tmpKeyWord = tmpJson.optString("keyword");
                    // Old entries are copied after the new one unless their keyword equals the new
                    // keyword, so a repeated keyword moves to the top instead of appearing twice.
                    if (!tmpKeyWord.equals(keyword)) {//找到相同的移除掉，不相同的追加
                        conditionJsonArray.put(tmpJson);
                    }
                }
            }
            // Removes one entry: 5 stored plus the new one make 6, and removing index 5 leaves the
            // 5 newest.
            if (conditionJsonArray.length() > 5) {//最多只保存5条记录
                conditionJsonArray = JsonUtils.removeAt(conditionJsonArray, 5);
            }
            if (conditionJsonArray != null) {
                FileUtils.writeText(AppPaths.footprintPath, conditionJsonArray.toString());
            }

        } catch (Exception e) {
            // Unlike the condition history, a failure here only logs; the file is not deleted.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }
}
