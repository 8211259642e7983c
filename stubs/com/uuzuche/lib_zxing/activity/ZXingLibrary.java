// Stand-in for lib_zxing's ZXingLibrary (the library is not served here): the real one sizes the
// camera preview from the display; with no camera there is nothing to set up.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
