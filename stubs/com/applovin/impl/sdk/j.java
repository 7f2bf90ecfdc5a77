// Stand-in for the AppLovin SDK's internal core object, as MessageFormatter calls it: g0()
// gives the SDK settings, whose extra parameters MessageFormatter reads.
package com.applovin.impl.sdk;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

public class j {
    private final Context context;

    public j(Context context) {
        this.context = context;
    }

    /** The settings of the SDK instance. */
    public AppLovinSdkSettings g0() {
        return AppLovinSdk.getInstance(context).getSettings();
    }
}
