/*
 * Connects the plugin to Unity's activity. Billing is set up in onCreate and torn down in
 * onDestroy, and each lifecycle callback is relayed to the dispatcher's listeners.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.os.Bundle;

import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The activity Unity starts. It sets up billing and hands every lifecycle event and activity result
 * to LifeCycleEnventsDispatcher; activity results also go to billing for the purchase flow.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InAppBillingUtils.getInstance().initIabHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the way up the superclass runs first, so listeners see an activity that has already
        // started or resumed.
        LifeCycleEnventsDispatcher.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifeCycleEnventsDispatcher.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // On the way down, listeners run before the superclass pauses or stops the activity.
        LifeCycleEnventsDispatcher.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        LifeCycleEnventsDispatcher.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LifeCycleEnventsDispatcher.getInstance().onDestroy();
        // Listeners hear onDestroy while billing is still set up.
        InAppBillingUtils.getInstance().destroyIabHelper();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The boolean from handleActivityResult is ignored, so the dispatcher also receives
        // results that billing has already handled.
        InAppBillingUtils.getInstance().handleActivityResult(requestCode, resultCode, data);
        LifeCycleEnventsDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
