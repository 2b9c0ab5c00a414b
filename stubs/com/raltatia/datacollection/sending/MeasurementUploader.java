package com.raltatia.datacollection.sending;

import com.raltatia.datacollection.client.ApiClient;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.Measurements.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.CoreMeasurement;
import com.raltatia.datacollection.measurements.interfaces.MeasurementDatabase;

/**
 * Plain stand-in for the data-collection SDK's uploader to the vendor's server, which is not
 * rebuilt. It is unreached while no built class implements CoreMeasurement.
 */
public class MeasurementUploader {

    public enum SendType {
        STANDARD,
        DAILY
    }

    public static class Holder {
        public static final MeasurementUploader INSTANCE = new MeasurementUploader();
    }

    public ApiClient apiClient;

    public void upload(MeasurementType type, CoreMeasurement measurement, MeasurementDatabase database, SendType sendType, MeasurementConfig config) {
    }
}
