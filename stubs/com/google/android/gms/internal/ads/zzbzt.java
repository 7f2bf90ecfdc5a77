// Stand-in for the Google ads SDK's internal logger, as MessageFormatter calls it: logs an error.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzbzt {

    /** Logs the error with its stack trace under the given tag. */
    public static void zzh(String tag, Throwable error) {
        Log.e(tag, "Remote call failed", error);
    }
}
