// Stand-in for the AppLovin SDK: no network; a load succeeds at once with an empty ad.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        Log.i("AppLovin", "interstitial loaded");
        listener.adReceived(new AppLovinAd() {
        });
    }
}
