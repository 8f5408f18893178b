// Stand-in for the Vungle SDK: no network; a placement loaded after init is ready at once.
// Playing a ready placement plays it through: started, then ended as completed; it is then no longer ready.
package com.vungle.warren;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static boolean initialized;
    private static final Set<String> loadedPlacements = new HashSet<String>();

    public static void init(String appId, Context context, InitCallback callback) {
        initialized = true;
        Log.i("Vungle", "initialized " + appId);
        callback.onSuccess();
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        if (!initialized || placementId == null) return;
        loadedPlacements.add(placementId);
        Log.i("Vungle", placementId + " loaded");
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!loadedPlacements.remove(placementId)) {
            callback.onError(placementId, new IllegalStateException(placementId + " is not loaded"));
            return;
        }
        Log.i("Vungle", placementId + " shown");
        callback.onAdStart(placementId);
        callback.onAdEnd(placementId, true, false);
    }
}
