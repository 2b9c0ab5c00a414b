package com.raltatia.datacollection.measurements;

/**
 * Stand-in for the data-collection SDK's registry of measurement types (outside code that cannot
 * be had), with the types the built code names. Neither has a measurement class behind it.
 */
public class Measurements {

    public enum MeasurementType {
        EMPTY(null),
        DAILY(null);

        private final Class<?> measurementClass;

        MeasurementType(Class<?> measurementClass) {
            this.measurementClass = measurementClass;
        }

        public Class<?> getMeasurementClass() {
            return measurementClass;
        }

        public Object getMeasurement() {
            try {
                return measurementClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
