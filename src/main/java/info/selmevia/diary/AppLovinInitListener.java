/*
 * Callback for AppLovin SDK startup. It stores the country code, then mutes ads and registers test
 * devices for the context it was built with, and reads the consent dialog state from the
 * configuration.
 */
package info.selmevia.diary;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
    final Context context;

    AppLovinInitListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        AdSettings.loadCountryCode(appLovinSdkConfiguration);

        AdSettings.muteAds(context);
        AdSettings.setTestDevices(context);

        AppLovinSdkConfiguration.ConsentDialogState consentState = appLovinSdkConfiguration.getConsentDialogState();

        if(consentState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) { // regulated region
        }
    }
}
