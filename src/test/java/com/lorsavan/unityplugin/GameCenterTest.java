/*
 * Robolectric tests of the Play Games calls UtilsForUnity forwards. One checks sign-in, score
 * posting and the leaderboard screen; the other checks that the disable_game_center flag keeps
 * every call away from Play Games.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;

import com.hwd.game.cat.pack.master.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    @Test
    public void signedInScoresShowOnTheLeaderboardScreen() throws Exception {
        Host.start();
        UtilsForUnity.LoginGameCenter();
        UtilsForUnity.PostScore(120, "board_a");
        UtilsForUnity.PostScore(90, "board_a");
        UtilsForUnity.ShowLeaderboard("board_a");
        // The screen's intent must carry 120, the higher of the two scores posted, not the later
        // 90.
        ShadowActivity.IntentForResult screen = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult();
        assertEquals("board_a", screen.intent.getStringExtra("leaderboardId"));
        assertEquals(120, screen.intent.getLongExtra("score", 0));
        assertTrue(Host.log("PlayGames").contains("signed in as the local player"));
    }

    @Test
    public void disabledGameCenterNeverReachesPlayGames() throws Exception {
        Host.start();
        final Resources real = UnityPlayer.currentActivity.getResources();
        // Uses reflection to swap UtilsForUnity's static resources field for Resources whose
        // getBoolean reports disable_game_center as true and hands every other id to the real
        // lookup.
        Field cached = UtilsForUnity.class.getDeclaredField("resources");
        cached.setAccessible(true);
        cached.set(null, new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.disable_game_center || super.getBoolean(id);
            }
        });
        UtilsForUnity.LoginGameCenter();
        UtilsForUnity.PostScore(120, "board_b");
        UtilsForUnity.ShowLeaderboard("board_b");
        // Play Games must log nothing, and no leaderboard screen may be started.
        assertTrue(Host.log("PlayGames").isEmpty());
        assertNull(shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult());
    }
}
