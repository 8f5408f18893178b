// Stand-in for Google Play Games Services v2: no network; sign-in succeeds as a local player.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    private static final GamesSignInClient signInClient = new GamesSignInClient();
    private static final LeaderboardsClient leaderboardsClient = new LeaderboardsClient(signInClient);

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return signInClient;
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return leaderboardsClient;
    }
}
