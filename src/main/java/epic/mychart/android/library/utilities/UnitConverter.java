/*
 * Static conversions into meters, kilograms and, for glucose, mmol/L. Each one is a single
 * multiply or divide by a fixed factor with no range check, so negative, NaN or infinite input
 * passes straight through.
 */
package epic.mychart.android.library.utilities;

/**
 * Converts measurements to the units the flowsheets keep them in.
 */
public final class UnitConverter {
    private UnitConverter() {
    }

    public static double centimetersToMeters(double centimeters) {
        return centimeters / 100;
    }

    public static double feetToMeters(double feet) {
        return feet * 0.3048;
    }

    public static double inchesToMeters(double inches) {
        return inches * 0.0254;
    }

    public static double kilometersToMeters(double kilometers) {
        return kilometers * 1000;
    }

    public static double milesToMeters(double miles) {
        return miles * 1609.344;
    }

    public static double poundsToKilograms(double pounds) {
        return pounds * 0.45359237;
    }

    /** Blood glucose: 1 mmol/L is 18.016 mg/dL. */
    public static double milligramsDlToMillimolesL(double milligramsPerDl) {
        // For example 90 mg/dL gives 90 / 18.016, about 5.0 mmol/L.
        return milligramsPerDl / 18.016;
    }
}
