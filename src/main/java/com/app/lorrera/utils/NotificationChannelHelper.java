/*
 * Registers the app's high-importance notification channel on Android 8.0 and later, using the
 * application context from AppContextHolder; on older versions createChannel does nothing.
 */
package com.app.lorrera.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.app.lorrera.net.AppContextHolder;

public class NotificationChannelHelper {

    /**
     * Public and non-final, so any change must happen before createChannel and must match the ID
     * used when posting notifications.
     */
    public static String CHANNEL_ID = "0x989722";
    public static String CHANNEL_NAME = "\u6c42\u804c\u6d88\u606f\u901a\u77e5";

    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, // 定义通道ID
                    CHANNEL_NAME, // 定义通道在系统设置中显示的名称
                    NotificationManager.IMPORTANCE_HIGH // 定义通道重要性，这里我们选择高优先级
            );
            NotificationManager manager =
                    (NotificationManager) AppContextHolder.getContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

    }
}
