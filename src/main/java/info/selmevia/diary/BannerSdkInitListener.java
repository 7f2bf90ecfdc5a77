/*
 * SDK init callback used by AdHostActivity.showAd for EEA banners and MRECs without consent. After
 * loading the country code it builds a plain AppLovin banner, stores it in the host's bannerAdView
 * field so the host's lifecycle methods can pause, resume and destroy it, and adds it to the
 * container.
 */
package info.selmevia.diary;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

class BannerSdkInitListener implements AppLovinSdk.SdkInitializationListener {
    final AdHostActivity host;
    final Context context;
    final RelativeLayout layout;
    BannerSdkInitListener(AdHostActivity argument, Context context, RelativeLayout layout) { this.host = argument; this.context = context; this.layout = layout; }

    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        //set test device
        AdSettings.setTestDevices(this.context);

        //load country code
        AdSettings.loadCountryCode(configuration);

        // loadCountryCode has already run at this point, but no view is created for a finishing
        // host.
        if (this.host.isFinishing()) {
            return;
        }

        //mute ads
        AdSettings.muteAds(this.context);
        // Consent is reported as false again, because this path is taken only when consent is not
        // accepted.
        AppLovinPrivacySettings.setHasUserConsent(false, this.context);

        // Uses the BANNER size even when showAd was asked for an MREC.
        this.host.bannerAdView = new AppLovinAdView(AppLovinAdSize.BANNER, this.host);

        this.host.bannerAdView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // Hides the host's tvAdText label once an ad arrives.
                AdHostActivity.hideAdText(host);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
            }
        });

        // Gives the view a fresh id before it joins the layout.
        this.host.bannerAdView.setId(ViewCompat.generateViewId());

        this.host.bannerAdView.loadNextAd();
        this.layout.addView(this.host.bannerAdView);
    }
}
