/*
 * Only two calls: show error codes and show JSON rows, with no loading or paging.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ErrorView {
    void showErrorMessage(int code, String msg);

    void showItems(List<JSONObject> resumes);
}
