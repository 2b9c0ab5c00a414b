/*
 * Measurement for service state whose perform does no work; the data it returns lives in static
 * holders. getResult returns one shared ServiceStateData, and getResultsByManager returns a map of
 * results keyed by TelephonyManager. Both call finishMeasurement first and return the same objects
 * every time, so callers see any later changes to them. getRequirements declares the single
 * SERVICE_STATE requirement.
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
import com.raltatia.datacollection.measurements.requirements.ServiceStateRequirements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ServiceStateMeasurement extends Measurement implements RequirementsProvider, MultiResultProvider, ResultListener {

    /**
     * Static and not final: shared by every instance of this class and replaceable from outside.
     */
    public static ServiceStateData serviceStateData = new ServiceStateData();
    /**
     * One result per TelephonyManager, held in a plain HashMap for the life of the process.
     */
    public static final Map<TelephonyManager, MeasurementResult> serviceStateByManager = new HashMap<TelephonyManager, MeasurementResult>();

    /**
     * Takes no reading; the results are whatever the static holders contain when getResult is
     * called.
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
        // The returned set holds only the SERVICE_STATE requirement.
        result.add(ServiceStateRequirements.Kind.SERVICE_STATE);
        return result;
    }

    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.SERVICE_STATE;
    }

    @Override
    public MeasurementResult getResult() {
        finishMeasurement();
        return serviceStateData;
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getResultsByManager() {
        // This also calls finishMeasurement, so a caller that asks for both result forms triggers
        // it twice.
        finishMeasurement();
        return serviceStateByManager;
    }
}
