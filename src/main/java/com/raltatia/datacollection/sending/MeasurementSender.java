/*
 * Uploads stored measurements for each core measurement type, one type at a time, through the
 * shared MeasurementUploader with the STANDARD send type. The list of types is worked out once and
 * cached in the static SendState. SendState.sending marks the time a pass is running.
 * SendingCoreReceiver and SendingCoreService both call this.
 */
package com.raltatia.datacollection.sending;

import android.database.sqlite.SQLiteException;

import com.raltatia.datacollection.client.ApiClient;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.Measurements.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.CoreMeasurement;
import com.raltatia.datacollection.measurements.interfaces.MeasurementDatabase;
import com.raltatia.datacollection.utils.SdkPreferences;

import java.util.ArrayList;
import java.util.List;

public class MeasurementSender {

    public static class SendState {
        /**
         * Null until the first send, then kept for the life of the process.
         */
        public static List<MeasurementType> pendingTypes = null;

        /**
         * Volatile, so other threads see the change. Set true at entry and false after the loop.
         */
        public static volatile boolean sending = false;
    }

    public static void sendPendingMeasurements() {
        SendState.sending = true;
        if (SendState.pendingTypes == null) {
            SendState.pendingTypes = new ArrayList<>();
            for (MeasurementType measurementType : MeasurementType.values()) {
                // EMPTY and DAILY are skipped; UploadTask builds and posts the daily report
                // separately.
                if (!(measurementType == MeasurementType.EMPTY || measurementType == MeasurementType.DAILY)) {
                    // Only types whose measurement class implements CoreMeasurement are kept,
                    // which the cast in the loop below relies on.
                    if (CoreMeasurement.class.isAssignableFrom(measurementType.getMeasurementClass())) {
                        SendState.pendingTypes.add(measurementType);
                    }
                }
            }
        }
        for (MeasurementType measurementType : SendState.pendingTypes) {
            CoreMeasurement measurement = (CoreMeasurement) measurementType.getMeasurement();
            try {
                // A fresh ApiClient is built for each type and set on the singleton uploader
                // before upload, so it reflects the current preferences.
                ApiClient apiClient = ApiClient.create(SdkPreferences.Holder.INSTANCE);
                MeasurementUploader uploader = MeasurementUploader.Holder.INSTANCE;
                uploader.apiClient = apiClient;
                MeasurementDatabase database = measurement.getDatabase();
                MeasurementConfig measurementConfig = ConfigurationManager.getInstance().measurementConfig;
                uploader.upload(measurementType, measurement, database, MeasurementUploader.SendType.STANDARD, measurementConfig);
            } catch (SQLiteException unused) {
            }
        }
        SendState.sending = false;
    }
}
