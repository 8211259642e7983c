package com.lorrera.recruit.presenter;

/**
 * Made by DataFactory.createReportPresenter(), which nothing calls: a resume is reported through
 * ResumeActions.reportResume and a chat through ReportChatDialog, so this presenter has no members.
 */
public class ReportPresenter {
}
