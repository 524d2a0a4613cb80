/*
 * Plain static fields with no locking or checks: each reads null until assigned, and SodaSDK and
 * SodaUser treat a null packageConfig as empty.
 */
package com.elvorix;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Process-wide state: the first launch intent and the configs loaded from the assets.
 */
public final class AppContext {

    public static Intent launchIntent;
    public static JSONObject platformConfig;
    public static JSONObject packageConfig;

    private AppContext() {
    }
}
