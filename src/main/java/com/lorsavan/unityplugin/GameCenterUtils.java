/*
 * Signs the player in to Play Games, submits scores and opens a leaderboard screen, each call
 * taking whatever Activity Unity currently shows. A single lazily made instance serves all callers
 * and holds no other state.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

/**
 * Leaderboards on Google Play Games Services. UtilsForUnity calls these on the UI thread.
 */
public class GameCenterUtils {
    private static final int REQUEST_CODE_LEADERBOARD = 9004;
    private static GameCenterUtils instance;

    public static GameCenterUtils getInstance() {
        if (instance == null) instance = new GameCenterUtils();
        return instance;
    }

    public void loginGameCenter() {
        Activity activity = UnityPlayer.currentActivity;
        // The SDK is initialized on every login, before the sign-in client is requested.
        PlayGamesSdk.initialize(activity);
        PlayGames.getGamesSignInClient(activity).signIn();
    }

    public void PostScore(int score, String leaderboardId) {
        PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).submitScore(leaderboardId, score);
    }

    public void ShowLeaderboard(String leaderboardId) {
        final Activity activity = UnityPlayer.currentActivity;
        // The screen opens only if the intent task succeeds; a failure is neither shown nor
        // reported. The screen's result comes back through the activity's onActivityResult with
        // REQUEST_CODE_LEADERBOARD.
        PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, REQUEST_CODE_LEADERBOARD);
                    }
                });
    }
}
