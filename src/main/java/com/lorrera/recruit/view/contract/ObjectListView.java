/*
 * Untyped objects, a JSON array, count pairs and a hint for a data screen.
 */
package com.lorrera.recruit.view.contract;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public interface ObjectListView extends BaseDataView {
    void showObjects(List<Object> conversations);

    void showArray(JSONArray stations);

    /**
     * Counts come as string pairs, not ints.
     */
    void showFilterMap(HashMap<String, String> counts);

    void showHint(String errorInfo);
}
