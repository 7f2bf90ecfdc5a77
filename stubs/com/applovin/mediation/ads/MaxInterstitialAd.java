// Stand-in for the AppLovin MAX SDK's interstitial: no ad ever loads; each load is answered
// with onAdLoadFailed (AppLovinErrorCodes.NO_FILL), posted to the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinErrorCodes;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    /**
     * The activity is ignored here; the MAX SDK's interstitial uses it to show the ad.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Tells the listener, on the main thread, that the ad failed to load. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(AppLovinErrorCodes.NO_FILL, "No fill"));
                }
            }
        });
    }

    /** Shows a loaded ad; no ad ever loads here, so there is none to show. */
    public void showAd() {
    }
}
