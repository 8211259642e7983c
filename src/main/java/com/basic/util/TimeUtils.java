/*
 * Decides whether two millisecond timestamps are more than a given number of days apart.
 */
package com.basic.util;

public class TimeUtils {
    public static boolean isExpired(long timestamp, int checkCycle) {
        return isExpiredAt(timestamp, System.currentTimeMillis(), checkCycle);
    }

    public static boolean isExpiredAt(long timestamp, long currentTimeStamp, int checkCycle) {
        // A zero cycle or a zero timestamp means unknown, so the result is not expired. For
        // example, a cycle of 1 with a 25-hour gap gives true, since 90,000,000 > 86,400,000.
        // Taking the absolute value makes the order of the two timestamps irrelevant.
        if (checkCycle == 0 || timestamp == 0 || currentTimeStamp == 0 || timestamp == currentTimeStamp) {
            return false;
        } else {
            return Math.abs(currentTimeStamp - timestamp) > checkCycle * 24 * 60 * 60 * 1000L;
        }
    }
}
