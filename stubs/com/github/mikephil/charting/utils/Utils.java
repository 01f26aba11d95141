// A small stand-in for MPAndroidChart's Utils, served only from a registry this project can't reach.
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
