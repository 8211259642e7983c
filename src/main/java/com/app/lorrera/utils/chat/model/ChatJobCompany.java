/*
 * Sends eight string fields through Parcelable so the object can travel in an Intent or Bundle.
 * writeToParcel writes them in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.app.lorrera.utils.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The job, company and HR a chat is about; ChatActivity hands it on to the chat settings screen.
 */
public class ChatJobCompany implements Parcelable {
    public String jobId;
    public String jobFlag;
    public String jobName;
    public String companyId;
    public String companyName;
    public String hrAccountId;
    public String hrName;
    public String hrAvatar;

    public ChatJobCompany() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If a field is added,
     * removed or moved on one side only, every later value lands in the wrong field.
     */
    protected ChatJobCompany(Parcel in) {
        jobId = in.readString();
        jobFlag = in.readString();
        jobName = in.readString();
        companyId = in.readString();
        companyName = in.readString();
        hrAccountId = in.readString();
        hrName = in.readString();
        hrAvatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobId);
        dest.writeString(jobFlag);
        dest.writeString(jobName);
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeString(hrAccountId);
        dest.writeString(hrName);
        dest.writeString(hrAvatar);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks this static field up by name to rebuild instances; newArray only makes an
     * empty array of the asked size.
     */
    public static final Creator<ChatJobCompany> CREATOR = new Creator<ChatJobCompany>() {
        @Override
        public ChatJobCompany createFromParcel(Parcel in) {
            return new ChatJobCompany(in);
        }

        @Override
        public ChatJobCompany[] newArray(int size) {
            return new ChatJobCompany[size];
        }
    };
}
