/*
 * Static entry points that Unity game scripts call, working on the current Unity activity, plus
 * callbacks that send results to the Unity object "CrossPlatform" with UnitySendMessage.
 * InitAllADs must run first: it creates the banner held in adView, starts the full-screen and
 * reward ad loads kept by ScreenADUtils, and sets mFirebaseAnalytics, which ShowBannerAD and
 * PostAnalytics depend on. Methods that touch views or start activities post their work with
 * runOnUiThread, so they return before that work runs. Billing, leaderboard and full-screen ad
 * calls only forward to singletons in InAppBillingUtils, GameCenterUtils and ScreenADUtils.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.applovin.sdk.AppLovinSdk;
import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hwd.game.cat.pack.master.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares one banner view, one Resources cache and one
 * analytics instance.
 */
public class UtilsForUnity {
    /**
     * Set only inside InitBannerAD's UI-thread task, so it stays null until that task has run;
     * ShowBannerAD dereferences it without a check and must come after InitBannerAD.
     */
    private static AdView adView;

    private static Resources resources;

    /**
     * Resources are taken from the current activity on first use and cached for every later lookup
     * of ad ids and flags.
     */
    private static String getString(int id) {
        if (resources == null) resources = UnityPlayer.currentActivity.getResources();
        return resources.getString(id);
    }
    private static boolean getBoolean(int id) {
        if (resources == null) resources = UnityPlayer.currentActivity.getResources();
        return resources.getBoolean(id);
    }

    /**
     * Shows a one-button message box on the UI thread; the button only dismisses it, and nothing
     * is reported back to Unity.
     */
    public static void ShowAlertDialog(final String msg, final String btText) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                builder.setMessage(msg);
                builder.setPositiveButton(btText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }
    /**
     * Ad ids and keys all come from string resources. MobileAds is initialized before the banner
     * request and AppLovin before ScreenADUtils loads its AppLovin ads. InitBannerAD only posts a
     * task, so the banner is actually built after the rest of this method has run.
     */
    public static void InitAllADs() {
        MobileAds.initialize(UnityPlayer.currentActivity, getString(R.string.admob_app_id));
        InitBannerAD(getString(R.string.admob_banner_id));
        AppLovinSdk.initializeSdk(UnityPlayer.currentActivity);
        LoadGoogleScreenAD(getString(R.string.admob_screen_id));
        LoadAdmobRewardAD(getString(R.string.admob_reward_id));
        LoadCBScreenAD(getString(R.string.chart_boost_appid), getString(R.string.chart_boost_appSignature));
        LoadVGScreenAD(getString(R.string.vungle_appid), getString(R.string.vungle_placementid_reward), getString(R.string.vungle_placementid_screen));
        ScreenADUtils.getInstance().LoadAppLovinScreenAD();
        ScreenADUtils.getInstance().LoadAppLovinRewardAD();
        ScreenADUtils.getInstance().LoadIronSourceADs(getString(R.string.iron_source_appkey), getString(R.string.iron_source_screen_placement_name), getString(R.string.iron_source_reward_placement_name));

        // Until this line runs, PostAnalytics has no instance to log to.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(UnityPlayer.currentActivity);

        MyUtils.ShowGDPRDialog();
    }
    public static void InitBannerAD(final String adid) {
        final Activity context = UnityPlayer.currentActivity;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full-screen RelativeLayout is laid over the Unity view, so the banner can be
                // placed at the top or bottom without touching Unity's own layout.
                RelativeLayout layout = new RelativeLayout(context);
                context.addContentView(layout, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                adView = new AdView(context);
                adView.setAdUnitId(adid);
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adParams.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
                layout.addView(adView, adParams);

                Display display = context.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                // The adaptive size expects a width in dp, not pixels: 1080 px at density 3.0
                // gives 360 dp.
                float widthPixels = (outMetrics.widthPixels) / outMetrics.density;
                AdSize adsize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int)widthPixels);
                adView.setAdSize(adsize);

                // addTestDevice makes requests from the listed device test requests; other devices
                // get normal ads.
                AdRequest request = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                adView.loadAd(request);
                // The banner loads while hidden; only ShowBannerAD makes it visible.
                adView.setVisibility(View.GONE);
            }
        });
    }
    public static void ShowBannerAD(final boolean isBottom) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // New params replace the ones set in InitBannerAD, so each call pins the banner to
                // the parent's bottom or top edge as asked.
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if(isBottom) adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                else adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                adView.setLayoutParams(adParams);
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
    public static void HideBannerAD() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets this run safely before the banner task has created the view.
                if(adView != null) adView.setVisibility(View.GONE);
            }
        });
    }

	/**
	 * These wrappers give Unity a single class to call; loading, state and showing all live in the
	 * ScreenADUtils singleton.
	 */
	public static void LoadGoogleScreenAD(String id) {
        ScreenADUtils.getInstance().LoadGoogleScreenAD(id);
    }
    public static void LoadAdmobRewardAD(String id) { ScreenADUtils.getInstance().LoadAdmobRewardAD(id);
    }
    public static void ShowScreenAD() { ScreenADUtils.getInstance().ShowScreenAD(); }

    public static void LoadCBScreenAD(String appid, String adSignature){
        ScreenADUtils.getInstance().LoadCBScreenAD(appid, adSignature);
    }
    public static void LoadVGScreenAD(String appid, String id_reward, String id_inter){
        ScreenADUtils.getInstance().LoadVGScreenAD(appid, id_reward, id_inter);
    }

    public static void ShowRewardAD() { ScreenADUtils.getInstance().ShowRewardAD(); }
    public static boolean HasRewardAD() { return ScreenADUtils.getInstance().HasRewardAD(); }

    public static void RateGame(String id) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("market://details?id=" + UnityPlayer.currentActivity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                UnityPlayer.currentActivity.startActivity(goToMarket);
            }
        });
    }
    public static void LoginGameCenter(){
        // Each leaderboard call returns at once, without posting anything to the UI thread, when
        // the disable_game_center boolean resource is true.
        if(getBoolean(R.bool.disable_game_center)) return;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterUtils.getInstance().loginGameCenter();
            }
        });
    }
    public static void PostScore(final int score, final String leaderboardId){
        if(getBoolean(R.bool.disable_game_center)) return;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterUtils.getInstance().PostScore(score, leaderboardId);
            }
        });
    }
    public static void ShowLeaderboard(final String leaderboardId) {
        if(getBoolean(R.bool.disable_game_center)) return;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterUtils.getInstance().ShowLeaderboard(leaderboardId);
            }
        });
    }
	/**
	 * Whether the item is consumable is looked up in InAppBillingUtils by the same id and passed
	 * along with the purchase.
	 */
	public static void BuyItem(String id) { InAppBillingUtils.getInstance().buyItem(id, InAppBillingUtils.getInstance().isConsumeItem(id)); }
    public static void RestoreItems() {  InAppBillingUtils.getInstance().restoreItems(); }

    public static void ShareGame(final String content, final String url, final String pic) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The asset named by pic is copied once into a folder named after the package on
                // external storage; later shares reuse the file already there.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + activity.getPackageName());
                File picFile = new File(file.getPath() + "/" + pic);
                if (!picFile.exists()) {
                    try {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        picFile.createNewFile();

                        try (FileOutputStream fos = new FileOutputStream(picFile);
                             InputStream is = activity.getAssets().open(pic)) {
                            int len = 0;
                            int curByte = 0;
                            byte[] buffer = new byte[1024];
                            // read returns -1 only at end of stream; a zero-length read falls back
                            // to a single-byte read, so the loop always makes progress or stops.
                            while ((len = is.read(buffer)) != -1) {
                                if (len != 0) fos.write(buffer, 0, len);
                                else {
                                    curByte = is.read();
                                    if (curByte < 0) break;
                                    else fos.write(curByte);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partial copy is not kept, so the next share copies again.
                        picFile.delete();
                    }
                }

                try {
                    // A file:// Uri may not leave the app since Android 7, so the picture goes through the FileProvider.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", picFile);
                    Intent shareIntent = new Intent();
                    // FLAG_GRANT_READ_URI_PERMISSION lets the app that receives the share read the
                    // content Uri for the picture.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, content);
                    // The text extra joins content and url with a space, so "Try it" and "x" give
                    // "Try it x", while the subject holds content alone.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
                    shareIntent.setType("image/*");
                    // Any failure here, including no app accepting the share, ends the share with
                    // nothing shown to the user.
                    activity.startActivity(Intent.createChooser(shareIntent, ""));
                }catch (Throwable throwable){

                }
            }
        });
    }
    public static void ShowWebView(final String url) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog has no title and a transparent background (ColorDrawable(0) is fully
                // transparent), so only the WapView content is drawn.
                Dialog dialog = new Dialog(activity);
                WapView wapView = new WapView(activity, dialog, url);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(wapView);

                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));

                dialog.show();
            }
        });
    }

    public static void GetAllPurchasableItems(String ids){
        InAppBillingUtils.getInstance().GetAllPurchasableItems(ids);
    }
    /**
     * getPackageInfo throws for a package that isn't installed; every exception is read as not
     * installed.
     */
    public static boolean CheckAppIsInstalledByPackgeName(String pkgName) {
        boolean got = true;
        try {
            UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            got = false;
        }
        return got;
    }
    public static String GetTwoLetterCountryCode() {
        String country;
        Locale locale = Locale.getDefault();
        country = locale.getCountry();
        // Falls back to "US" when the default locale has no country, as with a language-only
        // locale such as "en"; otherwise the region is upper-cased, so "gb" becomes "GB".
        if (country == null || country.isEmpty()) country = "US";
        else country = country.toUpperCase();
        return country;
    }

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * params must be a JSON object; each value is stored as a string, so {"level":3} puts
     * level="3" in the bundle. Null or empty params log the event with no bundle. Bad JSON, or a
     * call before InitAllADs, is printed and the event is dropped.
     */
    public static void PostAnalytics(String eventName, String params){
        try {
            Bundle bundle = null;
            if(params != null && !"".equals(params)) {
                bundle = new Bundle();
                JSONObject json = new JSONObject(params);
                // names() returns null for "{}": the event is then sent with no parameters.
                JSONArray keys = json.names();
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    String key = keys.getString(i);
                    bundle.putString(key, json.getString(key));
                }
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Id and result travel as one string joined by a colon, so "gem_pack" and "1" arrive as
     * "gem_pack:1" and the Unity side splits them at the colon.
     */
    public static void OnBuyItemFinished(String id, String res) {
        UnityPlayer.UnitySendMessage("CrossPlatform", "OnBuyItemFinished", id + ":" + res);
    }
    public static void OnRestoreItemFinished(String res) {
        UnityPlayer.UnitySendMessage("CrossPlatform", "OnRestoreItemFinished", res);
    }
    /**
     * Where there is no data to pass, the message argument is simply the method name.
     */
    public static void HideLoaddingDialog() {
        UnityPlayer.UnitySendMessage("CrossPlatform", "HideLoaddingDialog", "HideLoaddingDialog");
    }
    /**
     * UnitySendMessage carries only a string, so the flag is sent as "1" or "0".
     */
    public static void OnWaittingTaskFinished(boolean success) {
        UnityPlayer.UnitySendMessage("CrossPlatform", "OnWaittingTaskFinished", success ? "1" : "0");
    }

	public static void GameSartupFinished() {
	
	}
    public static void RewardVideoComplete() {
        UnityPlayer.UnitySendMessage("CrossPlatform", "RewardVideoComplete", "RewardVideoComplete");
    }
	
	/**
	 * The result string from billing is passed to Unity unchanged.
	 */
	public static void OnGetAllPurchasableItemsFinished(String res) {
        UnityPlayer.UnitySendMessage("CrossPlatform", "OnGetAllPurchasableItemsFinished", res);
    }
}
