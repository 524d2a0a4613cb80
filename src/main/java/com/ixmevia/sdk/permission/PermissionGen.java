/*
 * A fluent request: with, then addRequestCode and permissions, then request, which asks the system
 * only for permissions not yet held. The activity must pass its permission result to the static
 * onRequestPermissionsResult with the target object, which then calls every public annotated
 * method whose request code matches.
 */
package com.ixmevia.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.permission.utils.PermissionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Asks for runtime permissions and hands the answer to the target's method annotated with
 * PermissionSuccess or PermissionFail of the same request code.
 */
public class PermissionGen {

    private final Activity activity;
    /**
     * 0 when addRequestCode is never called.
     */
    private int requestCode;
    /**
     * Empty by default, so request with no permissions asks for nothing.
     */
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public static boolean isNeedPermissions(Activity activity, String[] permissions) {
        return !PermissionUtils.findDeniedPermissions(activity, permissions).isEmpty();
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> denied = PermissionUtils.findDeniedPermissions(activity, permissions);
        // When nothing is denied no request is made, so no result comes back and no annotated
        // method is called.
        if (!denied.isEmpty()) {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Any denied permission, or a cancelled request with no results, selects the PermissionFail
     * method; otherwise the PermissionSuccess one.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Starts true only for an empty array; e.g. results {GRANTED, DENIED} turn it true at the
        // second entry.
        boolean denied = grantResults.length == 0;
        for (int result : grantResults) {
            denied |= result != PackageManager.PERMISSION_GRANTED;
        }
        for (Method method : target.getClass().getMethods()) {
            PermissionFail fail = method.getAnnotation(PermissionFail.class);
            PermissionSuccess success = method.getAnnotation(PermissionSuccess.class);
            if (denied ? fail != null && fail.requestCode() == requestCode
                    : success != null && success.requestCode() == requestCode) {
                try {
                    // Invoked with no arguments, so the annotated method must take none; every
                    // matching method is called, not just the first.
                    method.invoke(target);
                } catch (Exception e) {
                    Log.e("PermissionGen", "can not call " + method.getName() + ":" + e);
                }
            }
        }
    }
}
