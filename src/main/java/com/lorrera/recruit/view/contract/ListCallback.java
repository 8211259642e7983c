/*
 * A plain callback that receives rows or an error, with no paging.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ListCallback {
    void showItems(List<JSONObject> grids);

    void showErrorMessage(int type, String msg);
}
