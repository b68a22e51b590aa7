/*
 * Immutable HUSL color value produced and read by ColorConverter. The constructor does not check
 * that the values lie in their ranges.
 */
package com.brivitra.patientengagement.core.utilities.color;

/** A color in HUSL (HSLuv): hue 0-360, saturation 0-100, lightness 0-100. */
public class HuslColor {
    private final double hue;
    private final double saturation;
    private final double lightness;

    public HuslColor(double hue, double saturation, double lightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
    }

    public double getHue() {
        return hue;
    }

    public double getSaturation() {
        return saturation;
    }

    public double getLightness() {
        return lightness;
    }
}
