/*
 * Drives the plugin from system properties. Each call is matched to a public UtilsForUnity method
 * by name and argument count, its words are converted to the parameter types, and the method is
 * invoked. report() then prints what changed. The static fields reportedDialogs and bannerState
 * remember what report() already printed, so only new dialogs and banner changes appear. Purchase
 * sheets are detected by comparing the activity's last intent-sender request before and after each
 * call.
 */
package com.lorsavan.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.vending.billing.BillingStore;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Plays Unity's part, as the README's example shows: starts MainActivity, then calls UtilsForUnity's
 * static methods by name, as AndroidJavaClass.CallStatic does. Not run by `mvn test`; run it with
 * -Dtest=UnityHost -Dcalls='Method|arg|arg;Method...' and, for the store's catalogue,
 * -Dproducts='sku|title|description|price;...'. A purchase sheet that a call opens is closed, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Number of shown dialogs already printed; report() starts its sublist here.
     */
    private static int reportedDialogs;
    /**
     * Last banner state printed, or null when the content view held no AdView.
     */
    private static String bannerState;

    @Test
    public void play() throws Exception {
        BillingStore store = Host.store();
        // An empty property splits to one empty string, which yields one field and is skipped. The
        // limit -1 keeps empty fields, so "gold|Gold||0.99" still gives 4 parts.
        for (String product : System.getProperty("products", "").split(";")) {
            String[] p = product.split("\\|", -1);
            if (p.length == 4) store.addProduct(p[0], p[1], p[2], p[3]);
        }
        Activity activity = Host.start().get();
        report();
        for (String call : System.getProperty("calls", "").split(";")) {
            // Skips the empty piece left by an unset property or a trailing semicolon.
            if (call.isEmpty()) continue;
            String[] words = call.split("\\|", -1);
            // Arity is the word count minus the name, so "ShowAlertDialog|Hello|OK" looks up
            // ShowAlertDialog with 2 parameters.
            Method method = find(words[0], words.length - 1);
            Object[] args = new Object[words.length - 1];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                String word = words[i + 1];
                // Only int and boolean are converted. A bad number throws NumberFormatException.
                // parseBoolean gives false for anything but "true" in any case. Any other
                // parameter type receives the raw String.
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(word)
                        : types[i] == boolean.class ? (Object) Boolean.parseBoolean(word) : word;
            }
            System.out.println("> " + call);
            // Taken before the call, so an older request is not mistaken for a sheet this call
            // opened.
            ShadowActivity.IntentSenderRequest sheet = shadowOf(activity).getLastIntentSenderRequest();
            Object returned = method.invoke(null, args);
            if (method.getReturnType() != void.class) System.out.println("  returns " + returned);
            report();
            ShadowActivity.IntentSenderRequest opened = shadowOf(activity).getLastIntentSenderRequest();
            if (opened != null && opened != sheet) {
                System.out.println("  the player closes the purchase sheet");
                // Cancelling with the sheet's own request code routes the result back through
                // onActivityResult, as a dismissed sheet would.
                shadowOf(activity).callOnActivityResult(opened.requestCode, Activity.RESULT_CANCELED, null);
                report();
            }
        }
    }

    /**
     * Returns the first method from getMethods with that name and parameter count. Overloads of
     * equal count are not told apart, and getMethods has no fixed order.
     */
    private static Method find(String name, int arity) {
        for (Method method : UtilsForUnity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity) return method;
        }
        throw new IllegalArgumentException("UtilsForUnity has no " + name + " taking " + arity + " arguments");
    }

    /** Runs the main looper, then prints the log lines, started activities and dialogs since the last report. */
    private static void report() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println("  " + item.tag + ": " + item.msg);
        ShadowLog.clear();
        Intent started;
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once.
        while ((started = shadowOf(UnityPlayer.currentActivity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started " + started.toUri(0));
            // A chooser carries the intent it wraps in EXTRA_INTENT, which gets its own line.
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) System.out.println("    with " + inner.toUri(0));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(reportedDialogs, dialogs.size())) {
            View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // A non-alert dialog is assumed to hold a view group whose second child is a WebView,
            // the WapView layout UtilsForUnityTest checks. Other layouts fail the casts.
            System.out.println("  dialog shown: " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getMessage() + " [" + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]"
                    : content.getClass().getSimpleName() + " " + shadowOf((WebView) ((ViewGroup) content).getChildAt(1)).getLastLoadedUrl()));
        }
        reportedDialogs = dialogs.size();
        View banner = find((ViewGroup) UnityPlayer.currentActivity.findViewById(android.R.id.content));
        // No AdView gives null and nothing is printed. A banner that is not VISIBLE reads
        // "hidden". A nonzero ALIGN_PARENT_TOP rule reads "at the top", and anything else "at the
        // bottom". The banner's layout params must be RelativeLayout's.
        String state = banner == null ? null : banner.getVisibility() != View.VISIBLE ? "hidden"
                : ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? "at the top" : "at the bottom";
        if (state != null && !state.equals(bannerState)) System.out.println("  banner " + state);
        bannerState = state;
    }

    /**
     * Depth-first search that returns the first AdView in child order, or null.
     */
    private static View find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdView) return child;
            View found = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }
}
