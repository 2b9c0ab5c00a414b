/*
 * Holds one user-filed problem report and writes it into ContentValues with one key per
 * ProblemReportField constant. toContentValues walks every constant in declaration order and picks
 * the matching field, or null, so the output always holds the full key set. Most text values also
 * have an int twin stored under its own key; nothing here keeps the two consistent. The APPQOE and
 * CUST keys have no backing field in this class and are always written as null. getState returns
 * null rather than a schedule state.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleManager.ScheduleState;
import com.raltatia.datacollection.utils.ContentValuesHelper;
import com.raltatia.datacollection.utils.ValueField;

public class ProblemReport implements MeasurementResult {
    public String problemType;
    /**
     * Stored separately from problemType under RP_PROBLEM_TYPE_INT; the same pairing holds for
     * subtype and sentiment.
     */
    public int problemTypeInt;
    public String problemSubtype;
    public int problemSubtypeInt;
    public String sentiment;
    public int sentimentInt;
    public boolean sentimentAdj;
    public boolean detailAdj;
    public boolean locationAdj;
    /**
     * Primitive doubles, so an unset manual location is written as 0.0 and 0.0 rather than null.
     */
    public double manLat;
    public double manLng;
    /**
     * May be null, and then RP_MAN_LOC_CONTEXT is written as null, not as UNKNOWN's -1.
     */
    public LocationContext locationContext;
    public String detail;

    public enum LocationContext {
        UNKNOWN(-1),
        INDOORS(0),
        OUTDOORS(1);

        /**
         * The -1 initializer is always overwritten by the constructor, so each constant's stored
         * code is the one it declares, e.g. INDOORS gives 0.
         */
        public int code = -1;

        LocationContext(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        for (ProblemReportField key : ProblemReportField.values()) {
            // Starts as null so every case without data still puts its key with an explicit null.
            Object value = null;
            switch (key) {
                // Each of the five APPQOE keys has no field here and always gets null.
                case RP_APPQOE_COMMENT:
                    value = null;
                    break;
                case RP_APPQOE_EXPERIENCE:
                    value = null;
                    break;
                case RP_APPQOE_LAST_USED:
                    value = null;
                    break;
                case RP_APPQOE_ACTIVITY:
                    value = null;
                    break;
                case RP_APPQOE_PACKAGE:
                    value = null;
                    break;
                case RP_MAN_LOC_CONTEXT:
                    if (locationContext == null) {
                        value = null;
                    } else {
                        // The stored value is the enum's numeric code, not its name; OUTDOORS is
                        // written as 1.
                        value = locationContext.getCode();
                    }
                    break;
                case RP_MAN_LNG:
                    value = manLng;
                    break;
                case RP_MAN_LAT:
                    value = manLat;
                    break;
                case RP_LOC_ADJ:
                    value = locationAdj;
                    break;
                case RP_DETAIL:
                    value = detail;
                    break;
                case RP_DETAIL_ADJ:
                    value = detailAdj;
                    break;
                case RP_SENTIMENT_INT:
                    value = sentimentInt;
                    break;
                case RP_SENTIMENT:
                    value = sentiment;
                    break;
                case RP_SENTIMENT_ADJ:
                    value = sentimentAdj;
                    break;
                case RP_PROBLEM_SUBTYPE_INT:
                    value = problemSubtypeInt;
                    break;
                case RP_PROBLEM_SUBTYPE:
                    value = problemSubtype;
                    break;
                case RP_PROBLEM_TYPE_INT:
                    value = problemTypeInt;
                    break;
                case RP_PROBLEM_TYPE:
                    value = problemType;
                    break;
                // The four CUST keys likewise have no field in this class and are always written
                // as null.
                case RP_CUST_QUESTION_ID:
                    value = null;
                    break;
                case RP_CUST_QUESTION_TXT:
                    value = null;
                    break;
                case RP_CUST_RESPONSE_ID:
                    value = null;
                    break;
                case RP_CUST_RESPONSE_TXT:
                    value = null;
                    break;
            }
            // getKey returns the constant's name, so RP_DETAIL is written under the key
            // "RP_DETAIL".
            ContentValuesHelper.put(contentValues, key.getKey(), value);
        }
        return contentValues;
    }

    @Override
    public ScheduleState getState() {
        return null;
    }

    /**
     * Each constant pairs the integer stored as apiLevel with the Java type its value is written
     * as. getKey is name(), so renaming a constant changes its output key.
     */
    public enum ProblemReportField implements ValueField {
        RP_PROBLEM_TYPE(3000000, String.class),
        RP_PROBLEM_TYPE_INT(3000000, Integer.class),
        RP_PROBLEM_SUBTYPE(3000000, String.class),
        RP_PROBLEM_SUBTYPE_INT(3000000, Integer.class),
        RP_SENTIMENT_ADJ(3000000, Boolean.class),
        RP_SENTIMENT(3000000, String.class),
        RP_SENTIMENT_INT(3000000, Integer.class),
        RP_DETAIL_ADJ(3000000, Boolean.class),
        RP_DETAIL(3000000, String.class),
        RP_LOC_ADJ(3000000, Boolean.class),
        RP_MAN_LAT(3000000, Double.class),
        RP_MAN_LNG(3000000, Double.class),
        RP_MAN_LOC_CONTEXT(3019000, Integer.class),
        RP_APPQOE_PACKAGE(3022000, String.class),
        RP_APPQOE_ACTIVITY(3022000, String.class),
        RP_APPQOE_LAST_USED(3022000, Integer.class),
        RP_APPQOE_EXPERIENCE(3022000, String.class),
        RP_APPQOE_COMMENT(3022000, String.class),
        RP_CUST_QUESTION_ID(3024000, String.class),
        RP_CUST_QUESTION_TXT(3024000, String.class),
        RP_CUST_RESPONSE_ID(3024000, String.class),
        RP_CUST_RESPONSE_TXT(3024000, String.class);
        
        public final Class valueType;
        public final int apiLevel;
        
        ProblemReportField(int apiLevel, Class valueType) {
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
}
