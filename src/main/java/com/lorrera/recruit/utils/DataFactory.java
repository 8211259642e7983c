/*
 * Hands out new presenter, manager and helper objects from one process-wide factory instance.
 * Callers reach the factory through getInstance and then call one of the create methods. Each
 * create method builds a fresh object, with a no-argument constructor or, in one case, with the
 * given Activity. So two calls never return the same object. The factory has no fields, so it
 * keeps no state between calls and does not track or reuse what it creates.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.lorrera.recruit.presenter.ActivityListPresenter;
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.lorrera.recruit.presenter.ChatJobPresenter;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.presenter.CompanyResourcePresenter;
import com.lorrera.recruit.presenter.ConsumeRecordManager;
import com.lorrera.recruit.presenter.CoursePresenter;
import com.lorrera.recruit.presenter.DataPresenter;
import com.lorrera.recruit.presenter.DownloadResumePresenter;
import com.lorrera.recruit.presenter.FairSignPresenter;
import com.lorrera.recruit.presenter.FilterPresenter;
import com.lorrera.recruit.presenter.InviteApplyPresenter;
import com.lorrera.recruit.presenter.InviteResumePresenter;
import com.lorrera.recruit.presenter.JobDeletePresenter;
import com.lorrera.recruit.presenter.JobManagePresenter;
import com.lorrera.recruit.presenter.LecturerActivityPresenter;
import com.lorrera.recruit.presenter.LecturerCoursePresenter;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.presenter.MessagePresenter;
import com.lorrera.recruit.presenter.NotMatchPresenter;
import com.lorrera.recruit.presenter.NotReplyPresenter;
import com.lorrera.recruit.presenter.PositionPresenter;
import com.lorrera.recruit.presenter.PromotionPresenter;
import com.lorrera.recruit.presenter.RechargePresenter;
import com.lorrera.recruit.presenter.RecordPresenter;
import com.lorrera.recruit.presenter.RecordPresenter2;
import com.lorrera.recruit.presenter.ReportPresenter;
import com.lorrera.recruit.presenter.ResumeActions;
import com.lorrera.recruit.presenter.ResumeListManager;
import com.lorrera.recruit.presenter.ResumePresenter;
import com.lorrera.recruit.presenter.ResumeSearchPresenter;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.presenter.UrgentPromotePresenter;

public class DataFactory {
    /**
     * Private so that the only instance is the one built by InstanceHolder; other code must go
     * through getInstance.
     */
    private DataFactory() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the factory, only when
     * getInstance first reads it. Class initialization is thread-safe, so no locking is needed.
     */
    private static class InstanceHolder {
        private static DataFactory instance = new DataFactory();
    }

    /**
     * Returns the same factory object on every call; the first call triggers loading of
     * InstanceHolder.
     */
    public static DataFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each create method returns a new instance on every call, so callers that need to share a
     * presenter must keep the returned reference themselves.
     */
    public FairSignPresenter createFairSignPresenter() {
        return new FairSignPresenter();
    }

    public ActivityListPresenter createActivityListPresenter() {
        return new ActivityListPresenter();
    }

    public CoursePresenter createCoursePresenter() {
        return new CoursePresenter();
    }

    public LecturerActivityPresenter createLecturerActivityPresenter() {
        return new LecturerActivityPresenter();
    }

    public LecturerCoursePresenter createLecturerCoursePresenter() {
        return new LecturerCoursePresenter();
    }

    public PromotionPresenter createPromotionPresenter() {
        return new PromotionPresenter();
    }

    public RecordPresenter createRecordPresenter() {
        return new RecordPresenter();
    }

    public NotReplyPresenter createNotReplyPresenter() {
        return new NotReplyPresenter();
    }

    public InviteApplyPresenter createInviteApplyPresenter() {
        return new InviteApplyPresenter();
    }

    public ChatPresenter createChatPresenter() {
        return new ChatPresenter();
    }

    public BlacklistPresenter createBlacklistPresenter() {
        return new BlacklistPresenter();
    }

    /**
     * Manager and action types are created the same way as the presenters: a plain new object per
     * call, with no arguments.
     */
    public ResumeListManager createResumeListManager() {
        return new ResumeListManager();
    }

    public ResumePresenter createResumePresenter() {
        return new ResumePresenter();
    }

    public ConsumeRecordManager createConsumeRecordManager() {
        return new ConsumeRecordManager();
    }

    public ReportPresenter createReportPresenter() {
        return new ReportPresenter();
    }

    public SearchResumePresenter createSearchResumePresenter() {
        return new SearchResumePresenter();
    }

    public ResumeSearchPresenter createResumeSearchPresenter() {
        return new ResumeSearchPresenter();
    }

    public FilterPresenter createFilterPresenter() {
        return new FilterPresenter();
    }

    public DownloadResumePresenter createDownloadResumePresenter() {
        return new DownloadResumePresenter();
    }

    public InviteResumePresenter createInviteResumePresenter() {
        return new InviteResumePresenter();
    }

    public LoginPresenter createLoginPresenter() {
        return new LoginPresenter();
    }

    public MessagePresenter createMessagePresenter() {
        return new MessagePresenter();
    }

    public CompanyResourcePresenter createCompanyResourcePresenter() {
        return new CompanyResourcePresenter();
    }

    public NotMatchPresenter createNotMatchPresenter() {
        return new NotMatchPresenter();
    }

    /**
     * The only creator that takes an argument; the Activity goes straight to the PickerDialogUtils
     * constructor, so each returned helper is built around the Activity it was given.
     */
    public PickerDialogUtils createPickerDialogUtils(Activity activity) {
        return new PickerDialogUtils(activity);
    }

    public DataPresenter createDataPresenter() {
        return new DataPresenter();
    }

    /**
     * Written on one line but behaves like the other creators: a new RechargePresenter on each
     * call.
     */
    public RechargePresenter createRechargePresenter(){return new RechargePresenter();}


    /**
     * RecordPresenter2 is a separate class from RecordPresenter; this returns a new
     * RecordPresenter2, unrelated to any object made by createRecordPresenter.
     */
    public RecordPresenter2 createRecordPresenter2() {
        return new RecordPresenter2();
    }

    public JobDeletePresenter createJobDeletePresenter() {
        return new JobDeletePresenter();
    }

    public PositionPresenter createPositionPresenter() {
        return new PositionPresenter();
    }

    public JobManagePresenter createJobManagePresenter() {
        return new JobManagePresenter();
    }

    public ChatJobPresenter createChatJobPresenter() {
        return new ChatJobPresenter();
    }

    public ResumeActions createResumeActions() {
        return new ResumeActions();
    }

    public UrgentPromotePresenter createUrgentPromotePresenter() {
        return new UrgentPromotePresenter();
    }


}
