/*
 * Holds the latest SignalStrength and network type and writes them as one Integer per
 * SignalStrengthField. updateSignalStrength hands each update to a single-thread executor, whose
 * task sets both fields. toContentValues reads the values with the standard getters. LTE fields
 * are read by reflection, trying several method names, and only while the network type is LTE.
 * shutdownExecutor stops the executor, and the next update creates a new one.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleManager.ScheduleState;
import com.raltatia.datacollection.utils.ContentValuesHelper;
import com.raltatia.datacollection.utils.ValueField;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SignalStrengthData implements MeasurementResult {

    /**
     * Written on the executor thread by the submitted task and read by toContentValues on
     * whichever thread calls it.
     */
    public SignalStrength signalStrength;
    public ExecutorService executor;
    /**
     * Held while submitting and while shutting down, so a task is never submitted partway through
     * shutdownExecutor.
     */
    public final Object lock = new Object();
    /**
     * Set in the same task as signalStrength; it defaults to 0 until the first update runs.
     */
    public int networkType;

    @Override
    public ContentValues toContentValues(ContentValues builder) {
        for (final SignalStrengthField key : SignalStrengthField.values()) {
            // Stays null when signalStrength is null, or for LTE keys when the network is not LTE.
            Integer val = null;
            if (signalStrength != null) {
                switch (key) {
                    case CDMA_DBM:
                        val = signalStrength.getCdmaDbm();
                        break;
                    case CDMA_ECIO:
                        val = signalStrength.getCdmaEcio();
                        break;
                    case EVDO_DBM:
                        val = signalStrength.getEvdoDbm();
                        break;
                    case EVDO_ECIO:
                        val = signalStrength.getEvdoEcio();
                        break;
                    case EVDO_SNR:
                        val = signalStrength.getEvdoSnr();
                        break;
                    case GSM_BIT_ERROR_RATE:
                        val = signalStrength.getGsmBitErrorRate();
                        break;
                    case GSM_SIGNAL_STRENGTH:
                        val = signalStrength.getGsmSignalStrength();
                        break;
                    case LTE_RSRP:
                        // On any non-LTE network type, the four LTE columns are written as null.
                        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                            // Candidate getter names are tried in order and the first one found
                            // supplies the value; if none exists the result is null.
                            val = readIntByMethods(new String[]{"getLteRsrp", "getHtcLteRsrp", "getLteRSRP"}, signalStrength, null);
                        }
                        break;
                    case LTE_RSRQ:
                        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                            val = readIntByMethods(new String[]{"getLteRsrq", "getHtcLteRsrq", "getLteRSRQ"}, signalStrength, null);
                        }
                        break;
                    case LTE_RSSNR:
                        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                            val = readIntByMethods(new String[]{"getLteRssnr", "getLteSnr", "getLteRSSNR"}, signalStrength, null);
                        }
                        break;
                    case LTE_CQI:
                        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                            val = readIntByMethods(new String[]{"getLteCqi", "getltecqi"}, signalStrength, null);
                        }
                        break;
                }
            }

            ContentValuesHelper.put(builder, key.getKey(), val);
        }

        return builder;
    }

    public void shutdownExecutor() {
        synchronized (lock) {
            if (executor != null) {
                executor.shutdown();
                try {
                    // Waits up to 5 seconds for queued updates, then forces shutdown and waits up
                    // to 5 more seconds, so this can block about 10 seconds while holding the
                    // lock.
                    if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                        executor.shutdownNow();
                        executor.awaitTermination(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException ex) {
                    // On interruption the executor is forced down without waiting further.
                    executor.shutdownNow();
                }
            }
        }
    }

    @Override
    public ScheduleState getState() {
        return ScheduleState.EMPTY;
    }

    public enum SignalStrengthField implements ValueField {
        CDMA_DBM(3000000, Integer.class),
        CDMA_ECIO(3000000, Integer.class),
        EVDO_DBM(3000000, Integer.class),
        EVDO_ECIO(3000000, Integer.class),
        EVDO_SNR(3000000, Integer.class),
        GSM_BIT_ERROR_RATE(3000000, Integer.class),
        GSM_SIGNAL_STRENGTH(3000000, Integer.class),
        LTE_RSRP(3000000, Integer.class),
        LTE_RSRQ(3000000, Integer.class),
        LTE_RSSNR(3000000, Integer.class),
        /**
         * LTE_CQI carries a different apiLevel integer from the other constants.
         */
        LTE_CQI(3012000, Integer.class);

        public final Class valueType;
        public final int apiLevel;

        SignalStrengthField(final int apiLevel, final Class valueType) {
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

    /**
     * Looks each name up on the SignalStrength class, not on object's class, so object must be a
     * SignalStrength. A method that exists but throws moves on to the next name. A found method
     * that returns a non-Integer would throw ClassCastException out of this method.
     */
    public final Integer readIntByMethods(final String[] methodNames, Object object, Integer defaultValue) {
        for (final String method : methodNames) {
            try {
                final Class<?> ssClass = Class.forName("android.telephony.SignalStrength");
                final Method mthd = ssClass.getMethod(method);
                // Returns on the first name that resolves, so any later names are never tried.
                return (Integer) mthd.invoke(object);
            } catch (final NoSuchMethodException e) {
                // intentionally ignore, guessing methods
            } catch (final IllegalAccessException e) {
                // intentionally ignore, guessing methods
            } catch (final InvocationTargetException e) {
                // intentionally ignore, guessing methods
            } catch (final ClassNotFoundException e) {
                // will not happen
            }
        }
        // Reached only when no name in the list could be invoked.
        return defaultValue;
    }

    public void updateSignalStrength(final SignalStrength signalStrength, final TelephonyManager telephonyManager) {

        // If executor doesn't exist or it's shut down, recreate it
        if (executor == null || executor.isShutdown()) {
            // One thread, so updates are applied in the order they arrive.
            executor = Executors.newSingleThreadExecutor();
        }

        synchronized (lock) {
            // Checked again under the lock: if shutdownExecutor ran after the executor was created
            // above, this update is dropped.
            if (!executor.isShutdown()) {
                executor.submit(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // The network type is read when the task runs on the executor thread, not
                        // when the update was received.
                        networkType = telephonyManager.getNetworkType();
                        SignalStrengthData.this.signalStrength = signalStrength;
                        return null;
                    }
                });
            }
        }
    }
}
