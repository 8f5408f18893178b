/*
 * Robolectric tests for UtilsForUnity's static entry points. All but the country-code test first
 * start MainActivity through Host.start(). Each then checks the dialog, started intent, shared
 * file or returned value the call produces.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsForUnityTest {
    /**
     * The package name the tests expect the app under test to have. The store link, the share
     * folder and the installed check all use it.
     */
    private static final String PACKAGE = "com.hwd.game.cat.pack.master";

    /**
     * Returns null when nothing was started, and each call consumes one intent.
     */
    private static Intent nextStarted() {
        return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
    }

    @Test
    public void alertDialogClosesOnItsButton() throws Exception {
        Host.start();
        UtilsForUnity.ShowAlertDialog("Hello", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dismissal the click queued, so isShowing reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateGameOpensTheStorePageOfTheAppItself() throws Exception {
        Host.start();
        UtilsForUnity.RateGame("x");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), intent.getData());
    }

    @Test
    public void shareGameCopiesThePictureAndSendsItWithTheText() throws Exception {
        Host.start();
        UtilsForUnity.ShareGame("Play with me", "https://example.com/game", "share.png");
        // The shared picture is expected in a folder named after the package on external storage.
        File picture = new File(Environment.getExternalStorageDirectory(), PACKAGE + "/share.png");
        // Compares byte counts of the asset and the copy, not their contents.
        assertEquals(UnityPlayer.currentActivity.getAssets().open("share.png").available(), picture.length());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Text and link are expected joined by a single space.
        assertEquals("Play with me https://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared through a content Uri and read back through the resolver, not by
        // file path.
        assertEquals("content", stream.getScheme());
        assertEquals(picture.length(), UnityPlayer.currentActivity.getContentResolver().openInputStream(stream).available());
    }

    @Test
    public void webViewDialogLoadsThePageAndCloses() throws Exception {
        Host.start();
        UtilsForUnity.ShowWebView("https://example.com/news");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content frame's first child is the WapView. Its child 0 is the close control and
        // child 1 the WebView.
        ViewGroup wapView = dialog.findViewById(android.R.id.content);
        wapView = (ViewGroup) wapView.getChildAt(0);
        assertTrue(wapView instanceof WapView);
        assertEquals("https://example.com/news", shadowOf((WebView) wapView.getChildAt(1)).getLastLoadedUrl());
        wapView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appInstalledOnlyForAPackageThatIsThere() throws Exception {
        Host.start();
        assertTrue(UtilsForUnity.CheckAppIsInstalledByPackgeName(PACKAGE));
        assertFalse(UtilsForUnity.CheckAppIsInstalledByPackgeName("com.nothing.here"));
    }

    @Test
    public void countryCodeIsTheDefaultLocalesInUpperCase() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fr", "ca"));
        try {
            assertEquals("CA", UtilsForUnity.GetTwoLetterCountryCode());
        } finally {
            // Restoring the default keeps later tests in the same JVM on their original locale.
            Locale.setDefault(before);
        }
    }
}
