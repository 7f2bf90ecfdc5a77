// Stand-in for the AppLovin SDK's internal logger object, as MessageFormatter calls it: logs at debug level.
package com.applovin.impl.sdk;

import android.util.Log;

public class n {

    public void a(String tag, String message) {
        Log.d(tag, message);
    }
}
