// Stand-in for the AppLovin SDK: the error code every ad load reports here.
package com.applovin.sdk;

public final class AppLovinErrorCodes {
    /** No ad was available; this stand-in answers it to every load. */
    public static final int NO_FILL = 204;
}
