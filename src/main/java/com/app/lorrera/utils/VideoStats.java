/*
 * Holds four fixed statistic names in one shared array.
 */
package com.app.lorrera.utils;

public class VideoStats {
    public static final String[] STAT_NAMES = {"Width", "Height", "FPS","LossRate"};
}
