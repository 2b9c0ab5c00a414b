/*
 * Exposes a humidity reading as two database fields: HUMIDITY maps to the value and HUMIDITY_ACC
 * to the accuracy, both inherited from SensorData. Callers get the key set from getFields and ask
 * getValue for each key in turn.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.utils.DbField;

/**
 * Sensor data source for humidity sensor.
 */

public class HumidityDataSource extends SensorData {
    @Override
    public Object getValue(DbField key) {
        // The key must be a HumidityKey; any other DbField type fails this cast with a
        // ClassCastException.
        switch ((HumidityKey) key) {
            case HUMIDITY:
                return value;
            case HUMIDITY_ACC:
                return accuracy;
            default:
                return null;
        }
    }

    @Override
    public DbField[] getFields() {
        return HumidityKey.values();
    }

    public enum HumidityKey implements DbField {
        HUMIDITY(3000000, Float.class), HUMIDITY_ACC(3000000, Integer.class);

        public final Class valueType;
        public final int minVersion;

        HumidityKey(int minVersion, Class valueType) {
            this.valueType = valueType;
            this.minVersion = minVersion;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getValueType() {
            return valueType;
        }

        @Override
        public int getMinVersion() {
            return minVersion;
        }
    }
}
