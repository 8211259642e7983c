package com.app.lorrera.utils;

import android.text.TextUtils;

/**
 * Phone numbers come from the server encoded with the record's password_stream: each digit of the
 * number is shifted by the digit at the same place of the stream (the stream repeats when it is
 * shorter), modulo 10. Other characters are left as they are; an empty stream leaves the number
 * unchanged.
 */
public class MobileDecoder {

    public static String decode(String mobile, String passwordStream) {
        return shift(mobile, passwordStream, -1);
    }

    public static String encode(String mobile, String passwordStream) {
        return shift(mobile, passwordStream, 1);
    }

    private static String shift(String mobile, String passwordStream, int sign) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(passwordStream)) {
            return mobile;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mobile.length(); i++) {
            char c = mobile.charAt(i);
            char k = passwordStream.charAt(i % passwordStream.length());
            if (c >= '0' && c <= '9' && k >= '0' && k <= '9') {
                c = (char) ('0' + (c - '0' + sign * (k - '0') + 10) % 10);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
