/*
 * Wraps an Android ServiceState and writes one ContentValues entry per ServiceStateField. Every
 * key is written, as null when serviceState is null or the value is unavailable. Most keys copy a
 * ServiceState getter. Cell bandwidths are formatted as text on API 28 and later. The carrier
 * aggregation flag is parsed by regex from the ServiceState's toString output.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.ServiceState;

import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleManager.ScheduleState;
import com.raltatia.datacollection.utils.ContentValuesHelper;
import com.raltatia.datacollection.utils.ValueField;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStateData implements MeasurementResult {

    /**
     * Set from outside this class and may be null, in which case every column is written as null.
     */
    public ServiceState serviceState;

    @Override
    public ContentValues toContentValues(ContentValues builder) {
        for (final ServiceStateField key : ServiceStateField.values()) {
            // Reset for each key, so a skipped case cannot carry over the previous key's value.
            Object val = null;
            if (serviceState != null) {
                switch (key) {
                    case SS_CELL_BANDWIDTHS:
                        // getCellBandwidths exists from API 28; older devices write null. An int
                        // array such as {5000, 10000} becomes "[5000, 10000]".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val = serviceState == null ? null : Arrays.toString(serviceState.getCellBandwidths());
                        }
                        break;
                    case SS_IS_MANUAL:
                        val = serviceState.getIsManualSelection();
                        break;
                    case SS_OPERATOR_ALPHA:
                        val = serviceState.getOperatorAlphaShort();
                        break;
                    case SS_OPERATOR_ALPHA_LNG:
                        val = serviceState.getOperatorAlphaLong();
                        break;
                    case SS_OPERATOR_NUM:
                        val = serviceState.getOperatorNumeric();
                        break;
                    case SS_ROAMING:
                        val = serviceState.getRoaming();
                        break;
                    case SS_STATE:
                        val = serviceState.getState();
                        break;
                    case SS_STRING_VALUE:
                        // The full toString text is stored as-is.
                        val = serviceState == null ? "" : serviceState.toString();
                        break;
                    // No getter is used for this value; it is read from the toString text instead.
                    case SS_IS_USING_CARRIER_AGGREGATION:
                        final String stateStringValue = serviceState == null ? "" : serviceState.toString();
                        // Matches text such as "mIsUsingCarrierAggregation = true", with optional
                        // spaces around the equals sign; the pattern is compiled on each call.
                        final Pattern pattern = Pattern.compile("mIsUsingCarrierAggregation\\s*=\\s*(true|false)");
                        final Matcher matcher = pattern.matcher(stateStringValue);
                        if (matcher.find()) {
                            // group() is the whole match, so "mIsUsingCarrierAggregation=false"
                            // gives false; when no match is found the value stays null, not false.
                            val = matcher.group().contains("true");
                        }
                        break;
                }
            }

            ContentValuesHelper.put(builder, key.getKey(), val);
        }

        return builder;
    }

    /**
     * The integer argument is stored as apiLevel, and getKey returns the constant name used as the
     * output key.
     */
    public enum ServiceStateField implements ValueField {
        SS_OPERATOR_ALPHA(3000000, String.class),
        SS_OPERATOR_ALPHA_LNG(3000000, String.class),
        SS_IS_MANUAL(3000000, Boolean.class),
        SS_OPERATOR_NUM(3000000, String.class),
        SS_ROAMING(3000000, Integer.class),
        SS_STATE(3000000, Integer.class),
        SS_CELL_BANDWIDTHS(3047000, String.class),
        SS_STRING_VALUE(3048000, String.class),
        SS_IS_USING_CARRIER_AGGREGATION(3048000, Boolean.class);

        public final Class valueType;
        public final int apiLevel;

        ServiceStateField(final int apiLevel, final Class valueType) {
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
    public ScheduleState getState() {
        return ScheduleState.EMPTY;
    }
}
