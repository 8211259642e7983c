/*
 * A paged list with detail, selection and info panels. Results come back through onResult as a
 * file list and a response.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface InterviewView extends BaseDataView {
    /**
     * When reset is true, the rows replace the current list.
     */
    void showList(List<JSONObject> resumes, boolean reset);

    void showDetail(JSONObject detail);

    void showSelection(String auditMsg, String buttonText, String link);

    void showInfo(JSONObject noResumeTip);

    /**
     * eventSource tells which request changed the loading state.
     */
    void setLoading(boolean loading, int eventSource);

    /**
     * requestCode matches the result to the request that started it.
     */
    void onResult(int requestCode, JSONArray fileList, JSONObject response);

    /** The presenter's name for showErrorMessage: 1 loading, 2 loaded, 3 empty or failed. */
    default void setLoadState(int state, String msg) { showErrorMessage(state, msg); }
}
