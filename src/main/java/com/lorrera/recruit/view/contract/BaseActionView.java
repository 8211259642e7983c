package com.lorrera.recruit.view.contract;

/**
 * Shared root of BaseView, ProfileView, EmptyStateView and ResumeFormView.
 */
public interface BaseActionView {
    void onSearch(String kw);

    void onRefresh2();
}
