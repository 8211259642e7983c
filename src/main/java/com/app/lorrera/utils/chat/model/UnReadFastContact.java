/*
 * Takes a snapshot of four values from an IM recent contact when it is built and makes it
 * Parcelable for an Intent. The fields are final and set once, so later reads return the values as
 * they were at construction.
 */
package com.app.lorrera.utils.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * The IM side of one conversation (account, last message, time, unread count), handed from the
 * message tab to the fast-process screen, which joins it to the server's rows by account.
 */
public class UnReadFastContact implements Parcelable {
    private final String account;
    private final String message;
    private final long time;
    private final int unreadCount;

    /**
     * Copies the contact id, the content text, the time and the unread count once; only the recent
     * contact is read here.
     */
    public UnReadFastContact(RecentContact recentContact, ChatContactRelative contactRelative) {
        account = recentContact.getContactId();
        message = recentContact.getContent();
        time = recentContact.getTime();
        unreadCount = recentContact.getUnreadCount();
    }

    /**
     * Reads the two strings, then the long, then the int, matching writeToParcel. The primitive
     * reads must line up with writeLong and writeInt, or every value after the mismatch is
     * misread.
     */
    protected UnReadFastContact(Parcel in) {
        account = in.readString();
        message = in.readString();
        time = in.readLong();
        unreadCount = in.readInt();
    }

    public String getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(message);
        dest.writeLong(time);
        dest.writeInt(unreadCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Creator<UnReadFastContact> CREATOR = new Creator<UnReadFastContact>() {
        @Override
        public UnReadFastContact createFromParcel(Parcel in) {
            return new UnReadFastContact(in);
        }

        @Override
        public UnReadFastContact[] newArray(int size) {
            return new UnReadFastContact[size];
        }
    };
}
