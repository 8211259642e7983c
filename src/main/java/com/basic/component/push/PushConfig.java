package com.basic.component.push;

import android.app.Application;
import android.os.Build;

/**
 * Phone brand and the vendor push channel it belongs to ("huawei", "xiaomi", "oppo", "vivo",
 * "meizu", or "" for any other brand).
 */
public class PushConfig {
    public static String phoneBrand = "";
    public static String channel = "";

    public static void init(Application application) {
        phoneBrand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        channel = channelOf(phoneBrand + " " + (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase()));
    }

    private static String channelOf(String brand) {
        if (brand.contains("huawei") || brand.contains("honor")) return "huawei";
        if (brand.contains("xiaomi") || brand.contains("redmi")) return "xiaomi";
        if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) return "oppo";
        if (brand.contains("vivo")) return "vivo";
        if (brand.contains("meizu")) return "meizu";
        return "";
    }
}
