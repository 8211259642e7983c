/*
 * Keyword, page number and error calls for paged data screens.
 */
package com.lorrera.recruit.view.contract;

public interface BaseDataView {
    void setKeyword(String kw);

    String getKeyword();

    int getPageNo();

    void showErrorMessage(int code, String msg);
}
