/*
 * Gives one shared instance through getInstance. Its initialize starts the user plugin by calling
 * SodaUser's init, and every activity callback has an empty body, so passing an event to it
 * changes nothing.
 */
package com.ixmevia.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.ixmevia.sdk.plugin.SodaUser;

/**
 * Initializes the SDK's plugins and passes the activity's events on to them. The user plugin,
 * the only one here, has no work of its own in the activity's events.
 */
public class PluginsUtils {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final PluginsUtils utils = new PluginsUtils();

    private PluginsUtils() {
    }

    public static PluginsUtils getInstance() {
        return utils;
    }

    /**
     * The plugins read package.json here, so the config must be loaded first.
     */
    public void initialize(Activity activity) {
        // Every call runs init again, because no flag records that it already ran.
        SodaUser.getInstance().init();
    }

    public void onCreate() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityBackPressed() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
