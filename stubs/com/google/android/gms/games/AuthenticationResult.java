// Stand-in for Google Play Games Services v2: no network; sign-in succeeds as a local player.
package com.google.android.gms.games;

public class AuthenticationResult {
}
