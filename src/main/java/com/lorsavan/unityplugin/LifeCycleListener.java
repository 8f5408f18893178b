package com.lorsavan.unityplugin;

import android.content.Intent;

/**
 * The activity's lifecycle events, handed on by LifeCycleEnventsDispatcher to each added listener.
 */
public interface LifeCycleListener {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
