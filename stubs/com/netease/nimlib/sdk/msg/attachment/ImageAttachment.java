// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.msg.attachment.ImageAttachment): an image file;
// with no image server the thumbnail is the image itself.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class ImageAttachment extends FileAttachment {

    public ImageAttachment(File file) {
        super(file);
    }

    public String getThumbUrl() {
        return getUrl();
    }
}
