package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface SelectionView extends BaseDataView {
    void showItems(List<JSONObject> viewInfoList);

    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * Three strings in a fixed order: auditMsg, buttonText, then link.
     */
    void showSelection(String auditMsg, String buttonText, String link);

    /** The screen's own names: paging by page index and cursor, load states. */
    int getPageIndex();
    String getCursor();
    void setCursor(String cursor);
    void showLoadState(int state, String msg);
    default int getPageNo() { return getPageIndex(); }
    default String getKeyword() { return getCursor(); }
    default void setKeyword(String kw) { setCursor(kw); }
    default void showErrorMessage(int code, String msg) { showLoadState(code, msg); }
}
