/*
 * Runs SodaUnityContext as Unity would. SodaBackend starts with the appKey from the real
 * package.json so that logins are accepted, the activity launches, and the call file is replayed
 * line by line. Each call, its return value and any new toast or dialog are printed. AsyncTask
 * work runs synchronously and the main looper is idled after every call, so each call's back-end
 * answer is printed before the next line runs.
 */
package com.ixmevia.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.elvorix.AppContext;
import com.ixmevia.sdk.backend.SodaBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: does Unity's part and no more. Starts the back-end stand-in, points platform.json's
 * bdm at it, has Robolectric launch SodaUnityContext, then calls its public methods by name as
 * Unity does, one call a line of the file named by -Dcalls: "method" or "method argument".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Counts the toasts already printed, so report prints only new ones.
     */
    private int toasts;
    /**
     * The last dialog printed; a dialog is printed only when a different one appears.
     */
    private AlertDialog dialog;

    @Test
    public void run() throws Exception {
        // Robolectric's log output goes to standard output along with the rest.
        ShadowLog.stream = System.out;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String packageJson = new String(Files.readAllBytes(Paths.get("src/main/assets/package.json")), "UTF-8");
        SodaBackend backend = new SodaBackend(new JSONObject(packageJson).getString("appKey"));
        AppContext.platformConfig = new JSONObject().put("bdm", backend.getUrl());
        SodaUnityContext activity = Robolectric.buildActivity(SodaUnityContext.class).setup().get();
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/unity-calls.txt")))) {
            // Splits at the first space only, so the argument keeps any spaces. A blank line gives
            // an empty name and is skipped.
            String[] call = line.trim().split(" ", 2);
            if (call[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // getMethod finds public methods only; a name or argument count that does not match
            // throws and ends the run.
            Object returned = call.length == 1
                    ? SodaUnityContext.class.getMethod(call[0]).invoke(activity)
                    : SodaUnityContext.class.getMethod(call[0], String.class).invoke(activity, call[1]);
            shadowOf(getMainLooper()).idle();
            System.out.println("returned: " + returned);
            report();
        }
        backend.stop();
    }

    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest != dialog) {
            dialog = latest;
            System.out.println("dialog: " + shadowOf(latest).getTitle() + " / " + shadowOf(latest).getMessage());
        }
    }
}
