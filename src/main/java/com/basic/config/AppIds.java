/*
 * Holds the WeChat and QQ app ids as public, mutable static strings.
 */
package com.basic.config;

public class AppIds {
    public static String wxAppId = "YOUR_WECHAT_APP_ID";//微信id

    public static String qqAppId = "YOUR_QQ_APP_ID";//QQappId

}
