package com.calldorado.android.ui;

import android.app.Activity;

/**
 * Stand-in for the Calldorado SDK's own settings screen (an ad SDK, not rebuilt): an empty screen
 * that the app's settings open.
 */
public class SettingsActivity extends Activity {
}
