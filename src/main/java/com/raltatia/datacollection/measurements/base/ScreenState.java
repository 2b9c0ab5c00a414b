/*
 * Result object for screen state, with boxed flags where null means not measured. A static
 * instance, created on first use by getInstance, holds the last values written through setScreenOn
 * or assigned by callers. toContentValues writes SCREEN_ON and SCREEN_LOCKED, and getState maps
 * screenOn to a screen event type.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;
import com.raltatia.datacollection.utils.ContentValuesHelper;
import com.raltatia.datacollection.utils.ValueField;

public class ScreenState implements MeasurementResult {

    /**
     * Boolean rather than boolean so an unmeasured state is written as null.
     */
    public Boolean screenOn;
    public Boolean screenLocked;

    /**
     * Shared holder of the latest screen readings; it is separate from per-measurement results.
     */
    public static ScreenState instance;

    public static ScreenState getInstance() {
        if (instance == null) {
            instance = new ScreenState();
        }
        return instance;
    }

    public ScreenState() {
    }

    /**
     * Updating the shared instance here makes the latest screen-on value readable through
     * getInstance without keeping a reference to this result.
     */
    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
        ScreenState.getInstance().screenOn = screenOn;
    }

    public enum ScreenStateField implements ValueField {
        SCREEN_ON(3000000, Boolean.class),
        SCREEN_LOCKED(3007000, Boolean.class);

        public final Class valueType;
        public final int apiLevel;

        ScreenStateField(final int apiLevel, final Class valueType) {
            this.valueType = valueType;
            this.apiLevel = apiLevel;
        }

        @Override
        public String getKey() {
            return name();
        }

        @Override
        public Class getValueType() {
            return valueType;
        }

        @Override
        public int getApiLevel() {
            return apiLevel;
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues builder) {
        for (final ScreenStateField key : ScreenStateField.values()) {
            // Picks the field by constant; a constant added without a branch here would be written
            // as null.
            final Object val = key == ScreenStateField.SCREEN_ON ? screenOn : key == ScreenStateField.SCREEN_LOCKED ? screenLocked : null;

            ContentValuesHelper.put(builder, key.getKey(), val);
        }

        return builder;
    }

    @Override
    public EventType getState() {
        // Maps null to EMPTY, true to SCREEN_ON and false to SCREEN_OFF.
        if (screenOn == null) {
            return EventType.EMPTY;
        }
        return screenOn ? EventType.SCREEN_ON : EventType.SCREEN_OFF;
    }
}
