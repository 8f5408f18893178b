// Stand-in for Google Play Games Services v2: no network; sign-in succeeds as a local player.
// Keeps the signed-in player's best score on each leaderboard; its screen is an Intent naming the
// leaderboard and carrying that score. Nothing is kept or shown before sign-in.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private final GamesSignInClient signInClient;
    private final Map<String, Long> bestScores = new HashMap<String, Long>();

    LeaderboardsClient(GamesSignInClient signInClient) {
        this.signInClient = signInClient;
    }

    public void submitScore(String leaderboardId, long score) {
        if (!signInClient.isSignedIn()) return;
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) bestScores.put(leaderboardId, score);
        Log.i("PlayGames", "score " + score + " submitted to " + leaderboardId);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId);
        Long best = bestScores.get(leaderboardId);
        if (best != null) intent.putExtra("score", best.longValue());
        return new Task<Intent>(signInClient.isSignedIn(), intent);
    }
}
