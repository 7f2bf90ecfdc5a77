// Stand-in for the AppLovin SDK's configuration, as handed to SdkInitializationListener:
// the country is the device's (default locale); whether a consent dialog applies is unknown.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    AppLovinSdkConfiguration() {
    }

    /** The device's country code, e.g. "US"; "" when the locale names none. */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
