/*
 * Four fixed labels, in order: width, height, frames per second and loss rate.
 */
package com.lorrera.recruit.utils;

public class StatsLabels {
    public static final String[] labels = new String[]{"Width", "Height", "FPS",
            "LossRate"
    };
}
