/*
 * Stand-in for android.taobao.windvane.util.MimeTypeEnum of Alibaba's WindVane web container
 * (shipped with the real-person verification SDK), which is not served: the MIME types the
 * recruit X5WebViewActivity hands to DownLoadUtil when it saves a long-pressed image.
 */
package android.taobao.windvane.util;

public enum MimeTypeEnum {
    PNG("image/png");

    private final String mimeType;

    MimeTypeEnum(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
