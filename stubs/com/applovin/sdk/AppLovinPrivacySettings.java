// Stand-in for the AppLovin SDK's privacy settings: each flag is just stored in the app's
// preferences (file "applovin_privacy").
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static void store(Context context, String key, boolean value) {
        context.getApplicationContext().getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    public static void setHasUserConsent(boolean hasConsent, Context context) {
        store(context, "has_user_consent", hasConsent);
    }

    public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
        store(context, "is_age_restricted_user", ageRestricted);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        store(context, "do_not_sell", doNotSell);
    }
}
