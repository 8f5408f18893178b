// Stand-in for Google Mobile Ads (the API before version 20): no network; a load succeeds at once.
// Nothing here shows an interstitial, so none of its listener's callbacks fires.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "interstitial " + adUnitId + " loaded");
    }
}
