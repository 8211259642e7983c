/*
 * Loading calls, an empty state, and saving or restoring login info.
 */
package com.lorrera.recruit.view.contract;

public interface EmptyStateView extends BaseActionView {
    void showEmpty();

    /**
     * True asks the view to save login info, and false asks it to restore it.
     */
    void saveOrRestoreLoginInfo(boolean save);
}
