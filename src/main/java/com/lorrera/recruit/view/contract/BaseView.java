/*
 * Adds BaseDataView's four paging calls to the loading calls, but is not a subtype of
 * BaseDataView.
 */
package com.lorrera.recruit.view.contract;

public interface BaseView extends BaseActionView {
    int getPageNo();

    void showErrorMessage(int code, String msg);

    void setKeyword(String kw);

    String getKeyword();
}
