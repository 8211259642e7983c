package com.lorrera.recruit.view.contract;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public interface ObjectListView extends BaseDataView {
    /**
     * Takes plain Objects, unlike the sibling views that take JSONObject rows.
     */
    void showObjects(List<Object> people);

    void showArray(JSONArray personCustomFiled);

    void showFilterMap(HashMap<String, String> filterMap);

    void showHint(String noSearchHistory);
}
