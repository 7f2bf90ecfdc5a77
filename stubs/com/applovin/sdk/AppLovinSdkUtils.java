// Stand-in for the AppLovin SDK's helpers: converts dp to pixels.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    /** dp in pixels at the screen's density, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
