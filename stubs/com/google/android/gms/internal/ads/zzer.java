// Stand-in for the Google ads SDK's internal logger, as MessageFormatter calls it: logs a message.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzer {

    /** Logs the message as an error under the given tag. */
    public static void zze(String tag, String message) {
        Log.e(tag, message);
    }
}
