/*
 * Exposes a light reading as two database fields: LIGHT maps to the sensor value and LIGHT_ACC to
 * its accuracy, both inherited from SensorData. getFields supplies the key set that callers
 * iterate, asking getValue for each key.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.utils.DbField;

/**
 * Sensor data source for light sensor.
 */

public class LightDataSource extends SensorData {

    @Override
    public Object getValue(DbField key) {
        // Only LightKey values are accepted; a DbField of any other type fails this cast with a
        // ClassCastException.
        switch ((LightKey) key) {
            case LIGHT:
                return value;

            case LIGHT_ACC:
                return accuracy;

            default:
                return null;
        }
    }

    @Override
    public DbField[] getFields() {
        return LightKey.values();
    }

    public enum LightKey implements DbField {

        LIGHT(3000000, Float.class),
        LIGHT_ACC(3000000, Integer.class);

        public final Class valueType;

        public final int minVersion;

        LightKey(int minVersion, Class valueType) {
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
