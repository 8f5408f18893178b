// Stand-in for the Chartboost SDK: no network; once started, every location is cached, as its auto-cache does.
// Showing a cached reward video plays it through: displayed, completed, dismissed, closed; the location
// is cached again by cacheRewardedVideo.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static ChartboostDelegate delegate;
    private static boolean started;
    private static final Set<String> playedRewardedVideos = new HashSet<String>();

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
        Log.i("Chartboost", "started " + appId);
    }

    public static void cacheInterstitial(String location) {
        Log.i("Chartboost", "interstitial cached at " + location);
    }

    public static void cacheRewardedVideo(String location) {
        playedRewardedVideos.remove(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return started && !playedRewardedVideos.contains(location);
    }

    /**
     * All four callbacks run before this returns, and the reward is always 1. The SDK shows the
     * video first and reports the reward configured for the location.
     */
    public static void showRewardedVideo(String location) {
        if (!hasRewardedVideo(location)) return;
        playedRewardedVideos.add(location);
        Log.i("Chartboost", "reward video shown at " + location);
        delegate.didDisplayRewardedVideo(location);
        delegate.didCompleteRewardedVideo(location, 1);
        delegate.didDismissRewardedVideo(location);
        delegate.didCloseRewardedVideo(location);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
