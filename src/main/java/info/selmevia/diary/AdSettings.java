/*
 * Static helpers that configure the AppLovin SDK once it has started. They mute ads, register test
 * device advertising IDs, and keep the SDK's reported country code in a shared static field for
 * other code to read.
 */
package info.selmevia.diary;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;

public class AdSettings {

    /**
     * Stays empty until loadCountryCode succeeds; a failed read leaves the previous value in
     * place.
     */
    public static String countryCode = "";

    public static void muteAds(Context context) {
        if(context != null) {
            AppLovinSdkSettings appLovinSdkSettings = AppLovinSdk.getInstance(context).getSettings();

            appLovinSdkSettings.setMuted(true);
        }
    }

    public static void loadCountryCode(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        try {
            // Any exception here, including one from a null configuration, is printed and
            // swallowed.
            countryCode = appLovinSdkConfiguration.getCountryCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTestDevices(Context context) {
        if(context != null) {

            ArrayList<String> testDeviceIds = new ArrayList<String>();
            // All four IDs go to the SDK together as one list; a null context skips the whole
            // step.
            testDeviceIds.add("YOUR_TEST_DEVICE_ADVERTISING_ID_1");
            testDeviceIds.add("YOUR_TEST_DEVICE_ADVERTISING_ID_2");
            testDeviceIds.add("YOUR_TEST_DEVICE_ADVERTISING_ID_3");
            testDeviceIds.add("YOUR_TEST_DEVICE_ADVERTISING_ID_4");
            AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(testDeviceIds);
        }

    }
}
