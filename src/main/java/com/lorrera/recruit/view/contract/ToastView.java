/*
 * Two one-string calls: a toast and an error.
 */
package com.lorrera.recruit.view.contract;

public interface ToastView {
    void showToast(String msg);

    void showError(String msg);
}
