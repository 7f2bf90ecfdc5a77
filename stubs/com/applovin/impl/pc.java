// Stand-in for the AppLovin SDK's internal logger, as MessageFormatter calls it: logs at debug level.
package com.applovin.impl;

import android.util.Log;

public class pc {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
