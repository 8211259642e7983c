/*
 * Loading-indicator calls that several view contracts inherit.
 */
package com.lorrera.recruit.view.contract;

public interface BaseActionView {
    void showLoading(String msg);

    void hideLoading();

    void dismissLoadingDialog();
}
