// Stand-in for the AppLovin SDK's banner view: an empty view on which no ad ever loads;
// each load request is answered with a failure (AppLovinErrorCodes.NO_FILL), posted to the
// main thread.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;

public class AppLovinAdView extends View {
    private AppLovinAdLoadListener adLoadListener;

    /**
     * The size is ignored here; the SDK's view uses it to choose the ad format it loads.
     */
    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        adLoadListener = listener;
    }

    /** Tells the load listener, on the main thread, that no ad was received. */
    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adLoadListener != null) {
                    adLoadListener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
                }
            }
        });
    }

    /** Nothing is shown, so there is nothing to pause. */
    public void pause() {
    }

    /** Nothing is shown, so there is nothing to resume. */
    public void resume() {
    }

    /** Drops the listener, so no later answer reaches it. */
    public void destroy() {
        adLoadListener = null;
    }
}
