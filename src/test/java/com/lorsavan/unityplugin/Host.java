package com.lorsavan.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.chartboost.sdk.Chartboost;
import com.ironsource.mediationsdk.IronSource;
import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.vungle.warren.Vungle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Plays the device's part for the tests and UnityHost: the billing service, the start, what Unity hears. */
final class Host {
    private Host() {
    }

    /** Serves the billing-service stand-in for the bind intent that IabHelper sends. */
    static BillingStore store() {
        Application app = RuntimeEnvironment.getApplication();
        BillingStore store = new BillingStore(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingStore";
        // Resolving alone is not enough: the shadow application also has to map bindService on
        // this intent to the component and hand back the store binder in process.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
        return store;
    }

    /** Clears what the code's singletons and the stand-ins kept from an earlier start, then starts MainActivity. */
    static ActivityController<MainActivity> start() throws Exception {
        // The list names every class whose static state would otherwise carry over from a previous
        // start in the same JVM.
        forget(UtilsForUnity.class, ScreenADUtils.class, LifeCycleEnventsDispatcher.class, InAppBillingUtils.class,
                Chartboost.class, Vungle.class, IronSource.class);
        // Clearing the log here is what limits unity() and log() to lines written since this
        // start.
        ShadowLog.clear();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Resets every static field of the given classes by reflection. Collections are emptied in
     * place, even final ones. Other final fields are kept. Booleans become false and object
     * references null, while numeric primitives keep their value. For example, Chartboost's
     * started becomes false, its delegate null, and its final playedRewardedVideos set is emptied.
     */
    static void forget(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers)) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // The collection test comes before the final test, which is what lets a final
                // collection be cleared rather than skipped.
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (Modifier.isFinal(modifiers)) continue;
                else if (field.getType() == boolean.class) field.setBoolean(null, false);
                else if (!field.getType().isPrimitive()) field.set(null, null);
            }
        }
    }

    /** The messages Unity received since the last start, as method(message). */
    static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        // Running queued main-looper tasks first means messages posted to the main thread are
        // already logged when the lines are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Every occurrence of "CrossPlatform." is removed from each line tagged Unity.
        for (String line : log("Unity")) messages.add(line.replace("CrossPlatform.", ""));
        return messages;
    }

    static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }
}
