/*
 * A paged step screen with counts and messages. Its defaults map BaseView's page number, keyword
 * and error calls onto the screen's own page index, cursor and load-state calls. Implementers
 * supply only those names.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface StepView extends BaseView {
    void showStep(int automaticCount);

    void showItems(List<JSONObject> interviewData);

    void updateItemStatus(int count, boolean hasNextPage);

    void showMessage(String msg);

    /**
     * Four positional counts.
     */
    void setCounts(int inviteCount, int notReplyCount, int refuseCount, int automaticCount);

    /** The screen's own names: paging by page index and cursor, load states, loading text. */
    int getPageIndex();
    /**
     * The cursor stands in for the keyword, so getKeyword and setKeyword read and write it.
     */
    String getCursor();
    void setCursor(String cursor);
    /**
     * BaseView's showErrorMessage passes its code here as the load state.
     */
    void showLoadState(int state, String msg);
    /**
     * Unlike showLoading, no default routes any call here.
     */
    void showLoadingMessage(String msg);
    /**
     * The page number is the page index unchanged.
     */
    default int getPageNo() { return getPageIndex(); }
    default String getKeyword() { return getCursor(); }
    default void setKeyword(String kw) { setCursor(kw); }
    default void showErrorMessage(int code, String msg) { showLoadState(code, msg); }
}
