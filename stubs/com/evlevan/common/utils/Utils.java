package com.evlevan.common.utils;

import android.os.Build;

/**
 * Stand-in for Utils of the maker's shared library, which is not in this repository: the one check
 * that this project calls.
 */
public class Utils {

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
