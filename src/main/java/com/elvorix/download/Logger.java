/*
 * Logs under one tag; exception also passes the throwable, so its stack trace is written.
 */
package com.elvorix.download;

import android.util.Log;

final class Logger {

    private static final String TAG = "elvorix.download";


    static void debug( String msg ){
        Log.d( TAG , msg );
    }


    static void error( String msg ){
        Log.e( TAG , msg );
    }


    static void exception( Exception ex ){
        Log.e( TAG , ex.toString() , ex );
    }
}
