// Stand-in for Google Play Games Services v2: no network; sign-in succeeds as a local player.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    private boolean signedIn;

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        Log.i("PlayGames", "signed in as the local player");
        return new Task<AuthenticationResult>(true, new AuthenticationResult());
    }

    boolean isSignedIn() {
        return signedIn;
    }
}
