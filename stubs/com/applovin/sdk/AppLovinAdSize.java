// Stand-in for the AppLovin SDK: no network; a load succeeds at once with an empty ad.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
