/*
 * Immutable carrier of four strings that passes between screens inside an Intent or Bundle by
 * implementing Parcelable. writeToParcel and CREATOR form a pair that must stay in step.
 */
package com.lorrera.recruit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An unread greeting handed from MessageFragment to FastProcessingAutoChatActivity: the candidate's
 * account, the related job (flag and name) and the uuid of the last IM message.
 */
public class FastProcessContact implements Parcelable {
    private final String accountId;
    private final String jobFlag;
    private final String jobName;
    private final String imUuid;

    public FastProcessContact(String accountId, String jobFlag, String jobName, String imUuid) {
        this.accountId = accountId;
        this.jobFlag = jobFlag;
        this.jobName = jobName;
        this.imUuid = imUuid;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getJobFlag() {
        return jobFlag;
    }

    public String getJobName() {
        return jobName;
    }

    public String getImUuid() {
        return imUuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the order createFromParcel reads back: accountId, jobFlag,
        // jobName, imUuid. A new field has to go at the same place in both.
        dest.writeString(accountId);
        dest.writeString(jobFlag);
        dest.writeString(jobName);
        dest.writeString(imUuid);
    }

    public static final Creator<FastProcessContact> CREATOR = new Creator<FastProcessContact>() {
        @Override
        public FastProcessContact createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four readString calls fill the
            // constructor parameters in the order they were written.
            return new FastProcessContact(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public FastProcessContact[] newArray(int size) {
            return new FastProcessContact[size];
        }
    };
}
