/*
 * Lets an object receive an activity's lifecycle events and back presses, with each call passing
 * the activity concerned.
 */
package com.ixbenex.ads.commons;

import android.app.Activity;

interface LifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
