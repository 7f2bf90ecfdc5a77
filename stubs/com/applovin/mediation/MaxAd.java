// Stand-in for the AppLovin MAX SDK: a loaded ad. Under this stand-in no ad ever loads.
package com.applovin.mediation;

public interface MaxAd {
}
