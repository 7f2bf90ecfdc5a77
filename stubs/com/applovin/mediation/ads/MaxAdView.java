// Stand-in for the AppLovin MAX SDK's banner/MREC view: an empty view on which no ad ever
// loads; each load is answered with onAdLoadFailed (AppLovinErrorCodes.NO_FILL), posted to
// the main thread.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinErrorCodes;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends View {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<String, String>();
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * The parameters are only kept here and nothing reads them, whereas the MAX SDK applies them
     * to the ad view's requests.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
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

    /** No ad is shown, so there is nothing to refresh. */
    public void startAutoRefresh() {
    }

    /** No ad is shown, so there is nothing to refresh. */
    public void stopAutoRefresh() {
    }

    /** Drops the listener, so no later answer reaches it. */
    public void destroy() {
        listener = null;
    }
}
