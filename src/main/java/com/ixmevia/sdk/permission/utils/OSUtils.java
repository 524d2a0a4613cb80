/*
 * Checks the device maker from Build.MANUFACTURER; the comparison ignores case, so XIAOMI matches
 * too.
 */
package com.ixmevia.sdk.permission.utils;

import android.os.Build;

public final class OSUtils {

    private OSUtils() {
    }

    /**
     * True on a Xiaomi build, whose system asks for permissions before Marshmallow too.
     */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
