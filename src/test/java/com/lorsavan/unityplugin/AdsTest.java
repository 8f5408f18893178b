/*
 * Robolectric tests for the ad, consent and analytics calls that UtilsForUnity exposes to Unity.
 * Each scenario begins with Host.start(), then checks the per-tag lines that Host.log collects and
 * the messages that Host.unity() records for Unity, in the expected order.
 */
package com.lorsavan.unityplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.hwd.game.cat.pack.master.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The messages a successful reward sends to Unity, in order, once HideLoaddingDialog entries
     * are removed.
     */
    private static final List<String> REWARDED = asList("RewardVideoComplete(RewardVideoComplete)", "OnWaittingTaskFinished(1)");

    /**
     * Works on a copy, so the recorded list is untouched, and assertions ignore when and how often
     * the loading dialog is hidden.
     */
    private static List<String> withoutHide(List<String> messages) {
        List<String> kept = new ArrayList<String>(messages);
        kept.removeIf(m -> m.startsWith("HideLoaddingDialog"));
        return kept;
    }

    @Test
    public void initAllAdsStartsEveryNetworkAndAsksForConsentUntilAccepted() throws Exception {
        Host.start();
        UtilsForUnity.InitAllADs();
        // Each of the five networks must have logged something.
        for (String tag : asList("AdMob", "AppLovin", "Chartboost", "Vungle", "IronSource")) {
            assertTrue(tag, !Host.log(tag).isEmpty());
        }
        assertTrue(Host.log("AdMob").contains("banner admob-banner-id loaded, 320x50"));
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        // The ad layer is the content view's last child, with the AdView as its first child.
        RelativeLayout layer = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertTrue(layer.getChildAt(0) instanceof AdView);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(UnityPlayer.currentActivity.getString(R.string.gdpr_message), shadowOf(consent).getMessage());
        // Accepting and then idling the main looper must close the dialog.
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        // After acceptance, a second start must show no new consent dialog, which leaves one shown
        // dialog in all.
        Host.start();
        UtilsForUnity.InitAllADs();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bannerShowsAtBottomOrTopAndHides() throws Exception {
        Host.start();
        UtilsForUnity.InitBannerAD("banner");
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // A banner starts hidden until ShowBannerAD is called.
        assertEquals(View.GONE, banner.getVisibility());
        // false aligns the banner to the top and true to the bottom. Moving to the bottom must
        // also clear the top rule to 0.
        UtilsForUnity.ShowBannerAD(false);
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(View.VISIBLE, banner.getVisibility());
        UtilsForUnity.ShowBannerAD(true);
        rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        UtilsForUnity.HideBannerAD();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialLoadsAreIssuedAndShowHidesTheLoadingDialog() throws Exception {
        Host.start();
        UtilsForUnity.LoadGoogleScreenAD("screen");
        UtilsForUnity.LoadCBScreenAD("cb", "sig");
        UtilsForUnity.LoadVGScreenAD("vg", "reward", "inter");
        // AdMob's log must hold exactly this one line, so the Chartboost and Vungle loads write
        // nothing to it.
        assertEquals(asList("interstitial screen loaded"), Host.log("AdMob"));
        assertTrue(Host.log("Chartboost").contains("started cb"));
        assertTrue(Host.log("Vungle").contains("inter loaded"));
        UtilsForUnity.ShowScreenAD();
        // Showing an interstitial sends Unity only the loading-dialog hide.
        assertEquals(asList("HideLoaddingDialog(HideLoaddingDialog)"), Host.unity());
    }

    @Test
    public void rewardVideoPlaysAdMobFirstWhenAllAreReady() throws Exception {
        Host.start();
        UtilsForUnity.InitAllADs();
        // With every network initialized a reward is available, and AdMob's must be the one shown.
        assertTrue(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        assertTrue(Host.log("AdMob").contains("reward video shown"));
        assertEquals(REWARDED, withoutHide(Host.unity()));
    }

    @Test
    public void eachNetworkPlaysWhenItAloneIsReady() throws Exception {
        // Insertion order fixes the order in which networks are tried. Each pass restarts Host and
        // runs a single network's load.
        Map<String, Runnable> loads = new LinkedHashMap<String, Runnable>();
        loads.put("AdMob", () -> UtilsForUnity.LoadAdmobRewardAD("reward"));
        loads.put("AppLovin", () -> ScreenADUtils.getInstance().LoadAppLovinRewardAD());
        loads.put("Vungle", () -> UtilsForUnity.LoadVGScreenAD("vg", "reward", "inter"));
        loads.put("IronSource", () -> ScreenADUtils.getInstance().LoadIronSourceADs("is", "inter", "reward"));
        loads.put("Chartboost", () -> UtilsForUnity.LoadCBScreenAD("cb", "sig"));
        for (Map.Entry<String, Runnable> load : loads.entrySet()) {
            Host.start();
            load.getValue().run();
            assertTrue(load.getKey(), UtilsForUnity.HasRewardAD());
            UtilsForUnity.ShowRewardAD();
            String network = load.getKey();
            // The chosen network must log a line containing "shown", and Unity must get the same
            // reward messages whichever network played.
            assertTrue(network, Host.log(network).stream().anyMatch(line -> line.contains("shown")));
            assertEquals(network, REWARDED, withoutHide(Host.unity()));
        }
    }

    @Test
    public void noReadyNetworkReportsFailure() throws Exception {
        Host.start();
        // With nothing loaded, Unity gets the dialog hide and then failure 0, in that order.
        assertFalse(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        assertEquals(asList("HideLoaddingDialog(HideLoaddingDialog)", "OnWaittingTaskFinished(0)"), Host.unity());
    }

    @Test
    public void analyticsSendsEveryValueAsAStringOnceReady() throws Exception {
        Host.start();
        // An event posted before InitAllADs must not be logged.
        UtilsForUnity.PostAnalytics("early", "");
        UtilsForUnity.InitAllADs();
        // JSON parameters become key=value after the event name. An empty object or empty string
        // gives only the name, and malformed JSON logs nothing.
        UtilsForUnity.PostAnalytics("level_up", "{\"level\":3}");
        UtilsForUnity.PostAnalytics("level_up", "{}");
        UtilsForUnity.PostAnalytics("opened", "");
        UtilsForUnity.PostAnalytics("bad", "{level");
        assertEquals(asList("level_up level=3", "level_up", "opened"), Host.log("FirebaseAnalytics"));
    }
}
