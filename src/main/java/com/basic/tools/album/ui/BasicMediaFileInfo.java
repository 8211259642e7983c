/*
 * Holds the metadata of one media file (type, size, id, content Uri, album name, local and remote
 * path) so it can travel inside an Intent or Bundle as a Parcelable. writeToParcel and the private
 * Parcel constructor must stay in lockstep: both handle the same seven fields in the same order.
 * The CREATOR rebuilds instances through that constructor.
 */
package com.basic.tools.album.ui;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BasicMediaFileInfo implements Parcelable {

    private long fileLength;
    private int fileId;

    private String fileName;
    private String fileType;

    private String path;
    private String albumName;
    private Uri uri;

    /**
     * Has no accessor in this class; it only moves through writeToParcel and the Parcel
     * constructor.
     */
    private String remotePath;

    public long getFileLength() {
        return fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPath() {
        return path;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds one "key:=value" line per field for debug output; a null Uri prints as "null".
        return "fileType:=" + fileType
                + "\nfileLength:=" + fileLength
                + "\nid:=" + fileId
                + "\nUri:=" + uri
                + "\nalbumName:=" + albumName
                + "\npath:=" + path
                + "\n";
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order below; adding, removing or moving a field on one
        // side only makes every later read pick up the wrong value.
        dest.writeString(this.fileType);
        dest.writeLong(this.fileLength);
        dest.writeInt(this.fileId);
        dest.writeParcelable(this.uri, 0);
        dest.writeString(this.path);
        dest.writeString(this.albumName);
        dest.writeString(this.remotePath);
    }

    public BasicMediaFileInfo() {
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same sequence.
     */
    private BasicMediaFileInfo(Parcel in) {
        this.fileType = in.readString();
        this.fileLength = in.readLong();
        this.fileId = in.readInt();
        // The class loader lets the Parcel find the Uri class when it rebuilds the nested
        // Parcelable.
        this.uri = in.readParcelable(BasicMediaFileInfo.class.getClassLoader());
        this.path = in.readString();
        this.albumName = in.readString();
        this.remotePath = in.readString();
    }

    /**
     * The Android framework looks this field up by the exact name CREATOR to rebuild instances and
     * typed arrays.
     */
    public static final Parcelable.Creator<BasicMediaFileInfo> CREATOR = new Parcelable.Creator<BasicMediaFileInfo>() {
        @Override
        public BasicMediaFileInfo createFromParcel(Parcel source) {
            return new BasicMediaFileInfo(source);
        }

        @Override
        public BasicMediaFileInfo[] newArray(int size) {
            return new BasicMediaFileInfo[size];
        }
    };
}
