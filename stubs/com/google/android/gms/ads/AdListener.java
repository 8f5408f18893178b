// Stand-in for Google Mobile Ads (the API before version 20): no network; a load succeeds at once.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
