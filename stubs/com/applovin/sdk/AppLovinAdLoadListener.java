// Stand-in for the AppLovin SDK: told whether an ad view's ad loaded (under this stand-in: never).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
