/*
 * Holds per-app network traffic counters read from TrafficStats and turns them into one row of
 * ContentValues. getUidTotals samples a uid's counters into a map keyed by the TOT_* field names,
 * and such maps are kept as baseline and totals so that getDelta can subtract one from the other.
 * toContentValues walks every AppTrafficField, gates each value on the running SDK level through
 * getTotal or getDelta, and passes the value, or null, to DbUtils.put. The result reports no
 * schedule event.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class AppDataUsage implements MeasurementResult {

    public String packageName;

    /**
     * Start and end of the sampled interval; DT_APP_0_DELTA_INTERVAL is their difference and stays
     * null while endTime is null.
     */
    public Long startTime;
    public Long endTime;
    public int uid;

    public SparseArray<Map<String, Long>> deltasByUid;
    public SparseArray<Map<String, Long>> totalsByUid;

    /**
     * Earlier and later snapshots of the counters, both keyed by the TOT_* names, so deltas are
     * looked up under the TOT_* keys as well.
     */
    public Map<String, Long> baseline;
    public Map<String, Long> totals;

    /**
     * Traffic statistics for the app.
     */
    public enum AppTrafficField implements DbField {
        /**
         * All ten fields share one minVersion, and getName returns name(), which becomes the
         * ContentValues key.
         */
        DT_APP_0_PACKAGE(3021000, String.class),
        DT_APP_0_TOT_RX_BYTES(3021000, Long.class),
        DT_APP_0_TOT_RX_PACKETS(3021000, Long.class),
        DT_APP_0_TOT_TX_BYTES(3021000, Long.class),
        DT_APP_0_TOT_TX_PACKETS(3021000, Long.class),
        DT_APP_0_DELTA_INTERVAL(3021000, Long.class),
        DT_APP_0_DELTA_RX_BYTES(3021000, Long.class),
        DT_APP_0_DELTA_RX_PACKETS(3021000, Long.class),
        DT_APP_0_DELTA_TX_BYTES(3021000, Long.class),
        DT_APP_0_DELTA_TX_PACKETS(3021000, Long.class);

        public final Class valueType;

        public final int minVersion;

        AppTrafficField(int minVersion, Class valueType) {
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

    /**
     * Reads the counters of the uid passed in, not of the uid field. Below HONEYCOMB_MR1 the map
     * holds only the two byte keys, because the packet counters are added only from that level on.
     */
    public final Map<String, Long> getUidTotals(int uid) {
        Map<String, Long> totals = new HashMap<>();
        totals.put(AppTrafficField.DT_APP_0_TOT_RX_BYTES.getName(), TrafficStats.getUidRxBytes(uid));
        totals.put(AppTrafficField.DT_APP_0_TOT_TX_BYTES.getName(), TrafficStats.getUidTxBytes(uid));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return totals;
        }

        totals.put(AppTrafficField.DT_APP_0_TOT_RX_PACKETS.getName(), TrafficStats.getUidRxPackets(uid));
        totals.put(AppTrafficField.DT_APP_0_TOT_TX_PACKETS.getName(), TrafficStats.getUidTxPackets(uid));
        return totals;
    }

    /**
     * Returns null when SDK_INT is below minSdk or above maxSdk (each bound inclusive and ignored
     * when null) or when totals is unset; otherwise the stored value, which is null if the key is
     * absent. For example, minSdk HONEYCOMB_MR1 (12) on API 10 gives null.
     */
    public final Long getTotal(AppTrafficField field, Integer minSdk, Integer maxSdk) {
        if (minSdk != null && Build.VERSION.SDK_INT < minSdk) {
            return null;
        }

        if (maxSdk != null && Build.VERSION.SDK_INT > maxSdk) {
            return null;
        }

        if (totals == null) {
            return null;
        }

        return totals.get(field.getName());
    }

    /**
     * Uses the same SDK gates as getTotal and also needs baseline set; the result is totals minus
     * baseline under the same key, for example 4,500 − 1,000 = 3,500 bytes.
     */
    public final Long getDelta(AppTrafficField field, Integer minSdk, Integer maxSdk) {
        if (minSdk != null && Build.VERSION.SDK_INT < minSdk) {
            return null;
        }

        if (maxSdk != null && Build.VERSION.SDK_INT > maxSdk) {
            return null;
        }

        if (baseline == null || totals == null) {
            return null;
        }

        return totals.get(field.getName()) - baseline.get(field.getName());
    }

    /**
     * Adds received and sent bytes as BigInteger so the sum of two large long counters cannot
     * wrap; both byte keys must be present in the map.
     */
    public final BigInteger totalBytes(Map<String, Long> totals) {
        return BigInteger.valueOf(totals.get(AppTrafficField.DT_APP_0_TOT_RX_BYTES.getName())).
                add(BigInteger.valueOf(totals.get(AppTrafficField.DT_APP_0_TOT_TX_BYTES.getName())));
    }

    @Override
    public ContentValues toContentValues(ContentValues target) {
        // Every enum value reaches DbUtils.put, with null where the SDK gate or a missing snapshot
        // rules the value out.
        for (AppTrafficField key : AppTrafficField.values()) {
            Object value = null;
            switch (key) {
                case DT_APP_0_PACKAGE:
                    // Package name and interval are kept up to M, while traffic totals and deltas
                    // stop after LOLLIPOP; on API 23 the row gets the package and interval but
                    // null traffic values.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        value = packageName;
                    }
                    break;
                case DT_APP_0_TOT_RX_BYTES:
                    value = getTotal(AppTrafficField.DT_APP_0_TOT_RX_BYTES, null, Build.VERSION_CODES.LOLLIPOP);
                    break;
                case DT_APP_0_TOT_RX_PACKETS:
                    value = getTotal(AppTrafficField.DT_APP_0_TOT_RX_PACKETS, Build.VERSION_CODES.HONEYCOMB_MR1, Build.VERSION_CODES.LOLLIPOP);
                    break;
                case DT_APP_0_TOT_TX_BYTES:
                    value = getTotal(AppTrafficField.DT_APP_0_TOT_TX_BYTES, null, Build.VERSION_CODES.LOLLIPOP);
                    break;
                case DT_APP_0_TOT_TX_PACKETS:
                    value = getTotal(AppTrafficField.DT_APP_0_TOT_TX_PACKETS, Build.VERSION_CODES.HONEYCOMB_MR1, Build.VERSION_CODES.LOLLIPOP);
                    break;
                case DT_APP_0_DELTA_INTERVAL:
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        if (endTime == null) {
                            break;
                        }
                        value = endTime - startTime;
                    }
                    break;
                case DT_APP_0_DELTA_RX_BYTES:
                    // Deltas pass the TOT_* field because the baseline and totals maps are keyed
                    // by the total names.
                    value = getDelta(AppTrafficField.DT_APP_0_TOT_RX_BYTES, null, Build.VERSION_CODES.LOLLIPOP);
                    break;
                case DT_APP_0_DELTA_RX_PACKETS:
                    value = getDelta(AppTrafficField.DT_APP_0_TOT_RX_PACKETS, Build.VERSION_CODES.HONEYCOMB_MR1, Build.VERSION_CODES.LOLLIPOP);
                    break;
                case DT_APP_0_DELTA_TX_BYTES:
                    value = getDelta(AppTrafficField.DT_APP_0_TOT_TX_BYTES, null, Build.VERSION_CODES.LOLLIPOP);
                    break;
                case DT_APP_0_DELTA_TX_PACKETS:
                    value = getDelta(AppTrafficField.DT_APP_0_TOT_TX_PACKETS, Build.VERSION_CODES.HONEYCOMB_MR1, Build.VERSION_CODES.LOLLIPOP);
                    break;
            }
            DbUtils.put(target, key.getName(), value);
        }
        return target;
    }

    @Override
    public EventType getState() {
        return EventType.EMPTY;
    }

}
