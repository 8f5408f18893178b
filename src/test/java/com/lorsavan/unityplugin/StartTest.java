package com.lorsavan.unityplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityBindsBillingAndHandsOnItsLifecycle() throws Exception {
        Host.store();
        ActivityController<MainActivity> controller = Host.start();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        final List<String> events = new ArrayList<String>();
        // The listener is a dynamic proxy that records each method name it is called with and
        // returns null, which suits void listener methods.
        LifeCycleEnventsDispatcher.getInstance().addListener((LifeCycleListener) Proxy.newProxyInstance(
                LifeCycleListener.class.getClassLoader(), new Class<?>[] {LifeCycleListener.class},
                (proxy, method, args) -> events.add(method.getName()) ? null : null));
        shadowOf(controller.get()).callOnActivityResult(InAppBillingUtils.REQUEST_CODE_BUY_ITEM, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // Create, start and resume are not expected, because the listener is added only after
        // setup() has run them.
        assertEquals(asList("onActivityResult", "onPause", "onStop", "onDestroy"), events);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
