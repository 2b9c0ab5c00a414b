/*
 * Measurement for signal strength whose perform does no work; results come from static holders.
 * getResult returns one shared SignalStrengthData. getResultsByManager returns a map of
 * per-TelephonyManager data, filled lazily by getDataFor. Both call finishMeasurement first and
 * return the same objects each time. getRequirements declares the single SIGNAL_STRENGTH
 * requirement.
 */
package com.raltatia.datacollection.measurements.base;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.Measurement;
import com.raltatia.datacollection.measurements.MeasurementRegistry.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurements.interfaces.MultiResultProvider;
import com.raltatia.datacollection.measurements.interfaces.RequirementsProvider;
import com.raltatia.datacollection.measurements.interfaces.ResultListener;
import com.raltatia.datacollection.measurements.requirements.Requirement;
import com.raltatia.datacollection.measurements.requirements.SignalStrengthRequirements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SignalStrengthMeasurement extends Measurement implements RequirementsProvider, MultiResultProvider, ResultListener {

    /**
     * Static and shared by every instance; it is not final, so outside code may replace it.
     */
    public static SignalStrengthData signalStrengthData = new SignalStrengthData();
    /**
     * Entries are only added by getDataFor and stay for the life of the process; HashMap gives no
     * thread safety.
     */
    public static final Map<TelephonyManager, MeasurementResult> signalStrengthByManager = new HashMap<TelephonyManager, MeasurementResult>();

    /**
     * Takes no reading; the results are whatever the static holders contain at call time.
     */
    @Override
    public void perform(MeasurementRequest measurementRequest) {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public Set<Requirement> getRequirements() {
        HashSet<Requirement> result = new HashSet<Requirement>();
        result.add(SignalStrengthRequirements.Kind.SIGNAL_STRENGTH);
        return result;
    }

    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.SIGNAL_STRENGTH;
    }

    @Override
    public MeasurementResult getResult() {
        finishMeasurement();
        return signalStrengthData;
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getResultsByManager() {
        // This also calls finishMeasurement, so asking for both result forms triggers it twice.
        finishMeasurement();
        return signalStrengthByManager;
    }

    /**
     * Repeated calls with the same manager return the same object; the first call creates a new
     * SignalStrengthData and stores it.
     */
    public static SignalStrengthData getDataFor(TelephonyManager telephonyManager) {
        final SignalStrengthData data;
        if (signalStrengthByManager.containsKey(telephonyManager)) {
            // The cast assumes only SignalStrengthData is stored under these keys; any other
            // MeasurementResult type would throw ClassCastException here.
            data = (SignalStrengthData) signalStrengthByManager.get(telephonyManager);
        } else {
            data = new SignalStrengthData();
            signalStrengthByManager.put(telephonyManager, data);
        }
        return data;
    }
}
