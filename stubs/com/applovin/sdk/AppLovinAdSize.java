// Stand-in for the AppLovin SDK: the kind of ad an AppLovinAdView shows.
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
