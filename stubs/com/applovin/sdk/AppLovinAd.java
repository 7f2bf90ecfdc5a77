// Stand-in for the AppLovin SDK: an ad. Under this stand-in no ad ever loads, so none exists.
package com.applovin.sdk;

public interface AppLovinAd {
}
