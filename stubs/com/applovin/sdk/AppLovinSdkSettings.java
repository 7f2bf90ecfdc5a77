// Stand-in for the AppLovin SDK's settings: stores what the app sets.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinSdkSettings {
    private boolean muted;
    private List<String> testDeviceAdvertisingIds = new ArrayList<String>();
    private final Map<String, String> extraParameters = new HashMap<String, String>();

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** Replaces the list of test devices. */
    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = new ArrayList<String>(ids);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }
}
