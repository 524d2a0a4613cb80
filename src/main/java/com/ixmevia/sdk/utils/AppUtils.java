/*
 * Keeps the application context from init so assets can be read later; init must come first.
 */
package com.ixmevia.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.ixmevia.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;

public final class AppUtils {

    private static Context context;

    private AppUtils() {
    }

    public static void init(Activity activity) {
        // The application context, not the activity, so it stays valid after the activity ends.
        context = activity.getApplicationContext();
    }

    /**
     * Unity's StreamingAssets are the apk's assets. A file that can't be read gives an empty
     * array.
     */
    public static byte[] loadFromStreamingAssets(String name) {
        try (InputStream stream = context.getAssets().open(name)) {
            return stream.readAllBytes();
        } catch (IOException e) {
            logE("Can not read " + name + " from assets:" + e);
            // An empty array looks the same as an empty asset, so callers can't tell a read
            // failure apart.
            return new byte[0];
        }
    }

    public static void logE(String msg) {
        Log.e("SodaSDK", msg);
    }
}
