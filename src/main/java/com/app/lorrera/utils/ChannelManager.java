package com.app.lorrera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mcxiaoke.packer.helper.PackerNg;

/**
 * The channel the app was packed for (packer-ng writes it into the apk); "official" for an apk
 * without one. Read once by init.
 */
public class ChannelManager {
    private static final String DEFAULT_CHANNEL = "official";
    private static final ChannelManager instance = new ChannelManager();
    private String channel;

    public static ChannelManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        String packed = PackerNg.getChannel(context);
        channel = TextUtils.isEmpty(packed) ? DEFAULT_CHANNEL : packed;
    }

    public String getChannel() {
        return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }
}
