// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.attachment.FileAttachment): a message's file.
// There is no upload server: the file stays where it is and its url is the file: Uri of its path.
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private final String path;

    public FileAttachment(File file) {
        this.path = file.getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return Uri.fromFile(new File(path)).toString();
    }
}
