/*
 * Only writes code:msg to the debug log under the tag EventReporter.
 */
package com.elvorix.br;

import android.util.Log;

public final class EventReporter {

    private EventReporter() {
    }

    public static void report(int code, String msg) {
        Log.d("EventReporter", code + ":" + msg);
    }
}
