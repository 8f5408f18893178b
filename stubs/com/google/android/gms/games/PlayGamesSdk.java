// Stand-in for Google Play Games Services v2: no network; sign-in succeeds as a local player.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.i("PlayGames", "initialized");
    }
}
