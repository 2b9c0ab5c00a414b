/*
 * Samples whether the screen is interactive and whether the keyguard is up, storing both in a new
 * ScreenState. It also copies both readings into the shared ScreenState.getInstance() object. The
 * screen flag is copied through setScreenOn; the lock flag is assigned directly. getResult calls
 * finishMeasurement and returns the object from this measurement's latest successful perform.
 */
package com.raltatia.datacollection.measurements.base;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.Measurement;
import com.raltatia.datacollection.measurements.MeasurementRegistry.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurements.interfaces.ResultListener;

public class ScreenOnOffMeasurement extends Measurement implements ResultListener {

    public ScreenState screenState;

    @Override
    public void perform(MeasurementRequest measurementRequest) {
        Context c = AppContext.context;
        final PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        // Returning here skips creating a new ScreenState, so getResult hands back the previous
        // reading, or null if there was none.
        if (pm == null) {
            return;
        }
        this.screenState = new ScreenState();
        boolean isScreenOn;

        // isInteractive exists from API 20 (KITKAT_WATCH); older devices fall back to the
        // deprecated isScreenOn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            //noinspection deprecation
            isScreenOn = pm.isScreenOn();
        } else {
            isScreenOn = pm.isInteractive();
        }
        // setScreenOn writes both this object and the shared instance.
        screenState.setScreenOn(isScreenOn);

        final KeyguardManager myKM = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a KeyguardManager, screenLocked stays null on this object and the shared
        // instance keeps its earlier lock value.
        if (myKM != null) {
            screenState.screenLocked = myKM.inKeyguardRestrictedInputMode();
            ScreenState.getInstance().screenLocked = screenState.screenLocked;
        }
    }

    @Override
    public MeasurementResult getResult() {
        finishMeasurement();
        return screenState;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.SCREEN_ON_OFF;
    }
}
