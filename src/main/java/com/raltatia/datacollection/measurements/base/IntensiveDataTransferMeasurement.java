/*
 * Measurement that hands back an IntensiveDataTransferStatus. perform only creates a fresh status
 * object, and measure calls finish and returns it. The status reads the shared intensive-transfer
 * flag each time getState is called, not when perform ran.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.Measurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurements.interfaces.ResultListener;

/**
 * Measurement fetching intensive data transfer state data
 */
public class IntensiveDataTransferMeasurement extends Measurement implements ResultListener {

    public IntensiveDataTransferStatus state;

    @Override
    public void perform(MeasurementRequest instruction) {
        String message = "perform() called with: instruction = [" + instruction + "]";

        state = new IntensiveDataTransferStatus();
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER;
    }

    @Override
    public MeasurementResult measure() {
        finish();
        // This is null if perform has not yet run on this instance.
        return state;
    }
}
