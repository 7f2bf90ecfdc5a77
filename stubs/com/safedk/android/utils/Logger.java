// Stand-in for the SafeDK logger the app calls: writes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    /** Logs the message at debug level under the tag "SafeDK". */
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
