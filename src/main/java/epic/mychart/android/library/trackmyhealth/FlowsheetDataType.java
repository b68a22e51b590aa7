/*
 * Lists the kinds of flowsheet measurement, each tying a numeric code to a string resource for its
 * display name, and toDataType turns a code back into a constant or UNKNOWN. Eight constants
 * (HEIGHT, WEIGHT, HEART_RATE, SYSTOLIC, DIASTOLIC, BLOOD_GLUCOSE, STEP_COUNT,
 * DISTANCE_WALKING_RUNNING) return a non-empty Google Fit data source id. That makes
 * isGoogleFitRow true and lets getGoogleFitRestRequestUrl build a request for them. Some of them
 * also override googleFitToCache to turn a Google Fit value in a named unit into the unit the
 * cache holds. Constants without overrides take the defaults: icon 0, an empty source id, a null
 * value type and the value passed through unchanged.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.googlefit.GoogleFitValueType;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.UnitConverter;

import java.util.Date;

/**
 * Declaration order does not follow the codes: BODY_FAT_PERCENTAGE (32004) comes before WEIGHT
 * (32001), so ordinal() is not the code, and getValue and toDataType must be used to go between a
 * constant and its code. Each code appears once, so the first match toDataType finds is the only
 * match.
 */
public enum FlowsheetDataType {

    /**
     * Reads height from Google Fit's merged height source as a float and caches it in meters, the
     * unit its googleFitToCache leaves unchanged.
     */
    HEIGHT(32000, R.string.wp_trackmyhealth_link_row_name_height) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_body;
        }
        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.height:com.google.android.gms:merge_height";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public double googleFitToCache(double value, final String unit) {
            // The unit is lower-cased before matching, so "CM" and "cm" both take the centimeter
            // branch. Labels must still match exactly: "cm " with a trailing space falls to
            // default and is converted as inches.
            switch (StringHelper.toLowerCaseUs(unit)) {
                case "cm":
                case "centimeter":
                case "centimeters":
                    return UnitConverter.centimetersToMeters(value);
                case "ft":
                case "foot":
                case "feet":
                    return UnitConverter.feetToMeters(value);
                case "in":
                case "inch":
                case "inches":
                    return UnitConverter.inchesToMeters(value);
                // A Java switch picks its label by value, not by position, so this default sitting
                // above the meter labels does not catch "m"; it takes only units that no label
                // names.
                default:
                    // Unrecognized units are treated as inches.
                    return UnitConverter.inchesToMeters(value);
                // Meters pass through unchanged, which makes meters the cache unit for height; for
                // example, 1.8 with unit "M" returns 1.8.
                case "m":
                case "meter":
                case "meters":
                    return value;
            }
        }
    },
    BODY_FAT_PERCENTAGE(32004, R.string.wp_trackmyhealth_link_row_name_body_fat_percentage),
    /**
     * Has an icon and a value type but an empty source id, so isGoogleFitRow is false and
     * getGoogleFitRestRequestUrl returns an empty string for it.
     */
    BODY_TEMPERATURE(32006, R.string.wp_trackmyhealth_link_row_name_body_temperature) {
        @Override
        public int getImageResourceId() {
            // Reuses HEIGHT's icon, so changing HEIGHT's drawable changes this one too.
            return HEIGHT.getImageResourceId();
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

    },
    /**
     * Reads weight from Google Fit's merged weight source as a float and caches it in kilograms.
     */
    WEIGHT(32001, R.string.wp_trackmyhealth_link_row_name_weight) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_weight;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.weight:com.google.android.gms:merge_weight";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public double googleFitToCache(double value, final String unit) {
            switch (StringHelper.toLowerCaseUs(unit)) {
                case "kg":
                case "kilogram":
                case "kilograms":
                    return value;
                // Default falls through into the pound labels, so any unit not spelled as a
                // kilogram form, for example "st", is converted as pounds. Kilograms pass through
                // unchanged, which makes kilograms the cache unit.
                default:
                case "lb":
                case "lbs":
                case "pound":
                case "pounds":
                    return UnitConverter.poundsToKilograms(value);
            }
        }
    },
    LEAN_BODY_MASS(32002, R.string.wp_trackmyhealth_link_row_name_lean_body_mass),
    BODY_MASS_INDEX(32003, R.string.wp_trackmyhealth_link_row_name_body_mass_index),
    /**
     * Has no googleFitToCache override, so values from Google Fit go into the cache unchanged.
     */
    HEART_RATE(32005, R.string.wp_trackmyhealth_link_row_name_pulse) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_pulse;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.heart_rate.bpm:com.google.android.gms:merge_heart_rate_bpm";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

    },
    /**
     * Systolic and diastolic read the same merged blood pressure source, so both rows issue the
     * same request URL for a given time range.
     */
    SYSTOLIC(32007, R.string.wp_trackmyhealth_link_row_name_blood_pressure_systolic) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_bloodpressure;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.blood_pressure:com.google.android.gms:merged";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }
    },
    /**
     * All three Google Fit methods delegate to SYSTOLIC, so edits to SYSTOLIC's icon, source id or
     * value type apply here as well.
     */
    DIASTOLIC(32008, R.string.wp_trackmyhealth_link_row_name_blood_pressure_diastolic) {
        @Override
        public int getImageResourceId() {
            return SYSTOLIC.getImageResourceId();
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return SYSTOLIC.getGoogleFitRestRequestContent();
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return SYSTOLIC.getGoogleFitValueType();
        }

    },
    RESPIRATORY_RATE(32009, R.string.wp_trackmyhealth_link_row_name_respiratory_rate),
    FORCED_VITAL_CAPACITY(32015, R.string.wp_trackmyhealth_link_row_name_forced_vital_capacity),
    FORCED_EXPIRATORY_VOLUME(32016, R.string.wp_trackmyhealth_link_row_name_forced_expiratory_volume),
    PEAK_EXPIRATORY_FLOW_RATE(32017, R.string.wp_trackmyhealth_link_row_name_peak_expiratory_flow_rate),
    INHALER_USAGE(32025, R.string.wp_trackmyhealth_link_row_name_inhaler_uses),
    /**
     * Empty source id: the type has an icon and a value type, but it is not fetched, because
     * isGoogleFitRow is false.
     */
    OXYGEN_SATURATION(32010, R.string.wp_trackmyhealth_link_row_name_oxygen_saturation) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_blood_drop;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "";
        }   

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

    },
    PERIPHERAL_PERFUSION(32011, R.string.wp_trackmyhealth_link_row_name_peripheral_perfusion_index),
    BLOOD_ALCOHOL_CONTENT(32014, R.string.wp_trackmyhealth_link_row_name_blood_alcohol_content),
    /**
     * Reads blood glucose from Google Fit's merged source and caches it in the unit that its mmol
     * labels leave unchanged.
     */
    BLOOD_GLUCOSE(32012, R.string.wp_trackmyhealth_link_row_name_blood_glucose) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_glucose;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.blood_glucose:com.google.android.gms:merged";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public double googleFitToCache(double value, final String unit) {
            switch (StringHelper.toLowerCaseUs(unit)) {
                case "mmol":
                case "mmoll":
                case "mmol/l":
                    return value;
                // Default falls through into the mg/dL labels, so any unit not spelled as one of
                // the three mmol forms is passed to milligramsDlToMillimolesL. "MMOL/L"
                // lower-cases to "mmol/l" and passes through unchanged.
                default:
                case "mgdl":
                case "mg/dl":
                    return UnitConverter.milligramsDlToMillimolesL(value);
            }
        }
    },
    ELECTRODERMAL_ACTIVITY(32013, R.string.wp_trackmyhealth_link_row_name_electrodermal_activity),
    /**
     * The only constant whose value type is INTEGER_VALUE; every other override returns
     * FLOAT_POINT_VALUE.
     */
    STEP_COUNT(32018, R.string.wp_trackmyhealth_link_row_name_steps) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_steps;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            // Step deltas come from the estimated steps source, and with no googleFitToCache
            // override the counts are cached as received.
            return "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.INTEGER_VALUE;
        }

    },
    /**
     * Reads distance deltas from Google Fit's merged source and caches them in meters.
     */
    DISTANCE_WALKING_RUNNING(32019, R.string.wp_trackmyhealth_link_row_name_distance_total) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_running;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.distance.delta:com.google.android.gms:merge_distance_delta";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public double googleFitToCache(double value, final String unit) {
            // Example: 2.5 with unit "KM" lower-cases to "km" and goes to kilometersToMeters,
            // while 2.5 with unit "m" returns 2.5 unchanged.
            switch (StringHelper.toLowerCaseUs(unit)) {
                case "m":
                case "meter":
                case "meters":
                    return value;
                case "km":
                case "kilometer":
                case "kilometers":
                    return UnitConverter.kilometersToMeters(value);
                case "ft":
                case "foot":
                case "feet":
                    return UnitConverter.feetToMeters(value);
                default:
                // Unrecognized units are treated as miles.
                case "mi":
                case "mile":
                case "miles":
                    return UnitConverter.milesToMeters(value);
            }
        }
    },
    DISTANCE_CYCLING(32020, R.string.wp_trackmyhealth_link_row_name_distance_cycling),
    /**
     * Like BODY_TEMPERATURE and OXYGEN_SATURATION, it has an icon and a value type but an empty
     * source id, so getGoogleFitRestRequestUrl returns an empty string for it.
     */
    BASAL_ENERGY_BURNED(32021, R.string.wp_trackmyhealth_link_row_name_resting_calories) {
        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_flame;
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

    },
    ACTIVE_ENERGY_BURNED(32022, R.string.wp_trackmyhealth_link_row_name_active_calories),
    FLOORS_CLIMBED(32023, R.string.wp_trackmyhealth_link_row_name_flights_climbed),
    NUMBER_OF_TIMES_FALLEN(32024, R.string.wp_trackmyhealth_link_row_name_number_of_times_fallen),
    DIETARY_FAT_TOTAL(32026, R.string.wp_trackmyhealth_link_row_name_dietary_total_fat),
    DIETARY_FAT_POLYUNSATURATED(32027, R.string.wp_trackmyhealth_link_row_name_dietary_polyunsaturated_fat),
    DIETARY_FAT_MONOUNSATURATED(32028, R.string.wp_trackmyhealth_link_row_name_dietary_monounsaturated_fat),
    DIETARY_FAT_SATURATED(32029, R.string.wp_trackmyhealth_link_row_name_dietary_saturated_fat),
    DIETARY_CHOLESTEROL(32030, R.string.wp_trackmyhealth_link_row_name_dietary_cholesterol),
    DIETARY_SODIUM(32031, R.string.wp_trackmyhealth_link_row_name_dietary_sodium),
    DIETARY_CARBOHYDRATES(32032, R.string.wp_trackmyhealth_link_row_name_dietary_carbohydrates),
    DIETARY_FIBER(32033, R.string.wp_trackmyhealth_link_row_name_dietary_fiber),
    DIETARY_SUGAR(32034, R.string.wp_trackmyhealth_link_row_name_dietary_sugar),
    DIETARY_ENERGY_CONSUMED(32035, R.string.wp_trackmyhealth_link_row_name_dietary_calories),
    DIETARY_PROTEIN(32036, R.string.wp_trackmyhealth_link_row_name_dietary_protein),
    DIETARY_VITAMIN_A(32037, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_a),
    DIETARY_THIAMIN(32038, R.string.wp_trackmyhealth_link_row_name_dietary_thiamin),
    DIETARY_RIBOFLAVIN(32039, R.string.wp_trackmyhealth_link_row_name_dietary_riboflavin),
    DIETARY_NIACIN(32040, R.string.wp_trackmyhealth_link_row_name_dietary_niacin),
    DIETARY_PANTOTHENIC_ACID(32041, R.string.wp_trackmyhealth_link_row_name_dietary_pantothenic_acid),
    DIETARY_VITAMIN_B6(32042, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b6),
    DIETARY_BIOTIN(32043, R.string.wp_trackmyhealth_link_row_name_dietary_biotin),
    DIETARY_FOLIC_ACID(32044, R.string.wp_trackmyhealth_link_row_name_dietary_folic_acid),
    DIETARY_VITAMIN_B12(32045, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b12),
    DIETARY_VITAMIN_C(32046, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_c),
    DIETARY_VITAMIN_D(32047, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_d),
    DIETARY_VITAMIN_E(32048, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_e),
    DIETARY_VITAMIN_K(32049, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_k),
    DIETARY_CALCIUM(32050, R.string.wp_trackmyhealth_link_row_name_dietary_calcium),
    DIETARY_IRON(32051, R.string.wp_trackmyhealth_link_row_name_dietary_iron),
    DIETARY_PHOSPHORUS(32052, R.string.wp_trackmyhealth_link_row_name_dietary_phosphorus),
    DIETARY_IODINE(32053, R.string.wp_trackmyhealth_link_row_name_dietary_iodine),
    DIETARY_MAGNESIUM(32054, R.string.wp_trackmyhealth_link_row_name_dietary_magnesium),
    DIETARY_ZINC(32055, R.string.wp_trackmyhealth_link_row_name_dietary_zinc),
    DIETARY_SELENIUM(32056, R.string.wp_trackmyhealth_link_row_name_dietary_selenium),
    DIETARY_COPPER(32057, R.string.wp_trackmyhealth_link_row_name_dietary_copper),
    DIETARY_MANGANESE(32058, R.string.wp_trackmyhealth_link_row_name_dietary_manganese),
    DIETARY_CHROMIUM(32059, R.string.wp_trackmyhealth_link_row_name_dietary_chromium),
    DIETARY_MOLYBDENUM(32060, R.string.wp_trackmyhealth_link_row_name_dietary_molybdenum),
    DIETARY_CHLORIDE(32061, R.string.wp_trackmyhealth_link_row_name_dietary_chloride),
    DIETARY_POTASSIUM(32062, R.string.wp_trackmyhealth_link_row_name_dietary_potassium),
    DIETARY_CAFFEINE(32063, R.string.wp_trackmyhealth_link_row_name_dietary_caffeine),
    INSULIN_DELIVERY_BASAL(32064, R.string.wp_trackmyhealth_basal_insulin_delivery),
    INSULIN_DELIVERY_BOLUS(32065, R.string.wp_trackmyhealth_bolus_insulin_delivery),
    WAIST_CIRCUMFERENCE(32066,R.string.wp_trackmyhealth_link_row_name_waist_circumference),
    RESTING_HEART_RATE(32067,R.string.wp_trackmyhealth_link_row_name_resting_heart_rate),
    HEART_RATE_VARIABILITY(32068,R.string.wp_trackmyhealth_link_row_name_heart_rate_variability),
    VO2_MAX(32069,R.string.wp_trackmyhealth_link_row_name_vo2_max),
    PUSH_COUNT(32070,R.string.wp_trackmyhealth_link_row_name_pushes),
    DISTANCE_WHEELCHAIR(32071,R.string.wp_trackmyhealth_link_row_name_wheelchair_distance),
    SWIMMING_STROKE_COUNT(32072,R.string.wp_trackmyhealth_link_row_name_swimming_strokes),
    DISTANCE_SWIMMING(32073,R.string.wp_trackmyhealth_link_row_name_swimming_distance),
    DISTANCE_DOWNHILL_SNOW_SPORTS(32074,R.string.wp_trackmyhealth_link_row_name_downhill_snow_sports_distance),
    BASAL_BODY_TEMPERATURE(32075,R.string.wp_trackmyhealth_link_row_name_basal_body_temperature),
    UV_EXPOSURE(32076,R.string.wp_trackmyhealth_link_row_name_uv_index),
    HEADPHONE_AUDIO_EXPOSURE(32077,R.string.wp_trackmyhealth_link_row_name_headphone_audio_levels),
    ENVIRONMENTAL_AUDIO_EXPOSURE(32078,R.string.wp_trackmyhealth_link_row_name_environmental_sound_levels),
    DIETARY_WATER(32079,R.string.wp_trackmyhealth_link_row_name_water),
    MINDFUL_SESSION(32080,R.string.wp_trackmyhealth_link_row_name_mindful_minutes),
    TOOTHBRUSHING_EVENT(32087,R.string.wp_trackmyhealth_link_row_name_toothbrushing),
    EXERCISE_TIME(32088,R.string.wp_trackmyhealth_link_row_name_exercise_minutes),
    STAND_TIME(32089,R.string.wp_trackmyhealth_link_row_name_stand_minutes),
    WALKING_HEART_RATE_AVERAGE(32091,R.string.wp_trackmyhealth_link_row_name_walking_heart_rate_average),
    IRREGULAR_HEART_RHYTHM_EVENT(32092,R.string.wp_trackmyhealth_link_row_name_irregular_heart_rhythm_event),
    LOW_HEART_RATE_EVENT(32093,R.string.wp_trackmyhealth_link_row_name_low_heart_rate_event),
    HIGH_HEART_RATE_EVENT(32094,R.string.wp_trackmyhealth_link_row_name_high_heart_rate_event),
    /**
     * Returned by toDataType for any code that no other constant carries; its own code -1 also
     * maps back to it, and its name resource id is 0.
     */
    UNKNOWN(-1, 0);

    /**
     * Numeric code compared in toDataType; the constructor sets it, and the shown code never
     * changes it.
     */
    private int _value;
    /**
     * String resource id that getName resolves against a Context.
     */
    private int _nameResource;

    FlowsheetDataType(int value, int resourceNameId) {
        _value = value;
        _nameResource = resourceNameId;
    }

    /**
     * Scans values() in declaration order and returns the constant whose code equals value; for
     * example, 32012 gives BLOOD_GLUCOSE and 99999 gives UNKNOWN. values() returns a fresh array
     * on each call, so every lookup copies and walks all constants.
     */
    public static FlowsheetDataType toDataType(int value) {
        for (FlowsheetDataType t : FlowsheetDataType.values()) {

            if (t.getValue() == value) {
                return t;
            }
        }

        return UNKNOWN;
    }

    /**
     * Resolves the name through the given Context, so the text follows that Context's resources
     * and locale.
     */
    public String getName(Context c) {
        return c.getString(_nameResource);
    }

    public int getValue() {
        return _value;
    }

    /**
     * No constant overrides this, so every type reports POSITIVE_ONLY.
     */
    public FlowsheetDataSign getSign() {
        return FlowsheetDataSign.POSITIVE_ONLY;
    }

    /**
     * True only when the source id is non-null and non-empty. The icon and value type play no
     * part, so BODY_TEMPERATURE is not a Google Fit row even though it overrides both.
     */
    public boolean isGoogleFitRow() {
            return !StringUtils.isNullOrEmpty(getGoogleFitRestRequestContent());
        }

    /**
     * Constants without their own icon get 0 here.
     */
    public int getImageResourceId() {
            return 0;
        }

    /**
     * Returns an empty string when the type has no source id. Without a page token it asks for the
     * dataset between the two times; with a token it asks for the next page of data point changes
     * and ignores both times.
     */
    public String getGoogleFitRestRequestUrl(Date startTime, Date endTime, String nextPageToken) {
            String googleFitRestContentRequest = getGoogleFitRestRequestContent();
            if (StringUtils.isNullOrEmpty(googleFitRestContentRequest)) {
                return "";
            } else if (StringUtils.isNullOrEmpty(nextPageToken)) {
                // Appending "000000" to milliseconds since the epoch multiplies them by one
                // million and gives the nanosecond bounds the dataset id takes. A getTime() of
                // 1500 becomes "1500000000", and the start and end are joined by a hyphen.
                return "https://www.googleapis.com/fitness/v1/users/me/dataSources/" + googleFitRestContentRequest + "/datasets/" + startTime.getTime() + "000000-" + endTime.getTime() + "000000";
            } else {
                // The token is percent-encoded with Uri.encode, so characters such as '/' or '='
                // in it cannot break the query string.
                return "https://www.googleapis.com/fitness/v1/users/me/dataSources/" + googleFitRestContentRequest + "/dataPointChanges?pageToken=" + Uri.encode(nextPageToken);
            }
        }

    /**
     * Empty by default, which makes isGoogleFitRow false and getGoogleFitRestRequestUrl return an
     * empty string. Constants fetched from Google Fit override it with their data source id.
     */
    public String getGoogleFitRestRequestContent() {
            return "";
        }

    /**
     * Null for constants that do not override it, so callers must handle a missing value type.
     */
    public GoogleFitValueType getGoogleFitValueType() {
            return null;
        }

    /**
     * Converts from a google fit API result value to an eligible value for the flow sheet cache. By default no
     * conversion is necessary. If a conversion is necessary, then an override is enough to do the job.
     * @param value The google fit value to convert.
     * @param unit The units of the value to convert. By default any unit given is ignored.
     * @return The converted value.
     */
    public double googleFitToCache(double value, final String unit) {
            return value;
        }
}
