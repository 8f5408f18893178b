/*
 * Shows a consent dialog on the UI thread that can be closed only by accepting it. Acceptance is
 * stored in private SharedPreferences, so later calls show nothing.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.hwd.game.cat.pack.master.R;
import com.unity3d.player.UnityPlayer;

public class MyUtils {
    /**
     * File name and key of the acceptance flag; renaming either one makes every player see the
     * dialog again.
     */
    private static final String PREFS = "gdpr";
    private static final String ACCEPTED = "accepted";

    /**
     * Shows the consent notice until the player accepts it; the answer is kept in SharedPreferences.
     */
    public static void ShowGDPRDialog() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
                // A missing flag reads as false, so a fresh install or cleared app data shows the
                // dialog.
                if (prefs.getBoolean(ACCEPTED, false)) return;
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.gdpr_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.gdpr_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // apply writes to disk in the background but updates the in-memory
                                // value at once, so a call made right after this already skips the
                                // dialog.
                                prefs.edit().putBoolean(ACCEPTED, true).apply();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
