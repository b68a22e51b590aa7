/*
 * toHusl takes an sRGB color through linear RGB, CIE XYZ and LUV to polar LCh. It then rescales
 * chroma against maxChroma so that saturation runs 0-100 at every hue and lightness. toColor runs
 * the same steps backwards and clamps each channel into 0-255. Alpha is dropped in both
 * directions. Both directions and maxChroma share the matrices and constants, so these must stay
 * consistent with each other.
 */
package com.brivitra.patientengagement.core.utilities.color;

import android.graphics.Color;

/** Converts between Android colors and HUSL (HSLuv, via CIE XYZ, LUV and LCh). */
public final class ColorConverter {
    /**
     * M maps XYZ to linear sRGB; M_INV is its inverse and maps linear sRGB to XYZ.
     */
    private static final double[][] M = {
            {3.240969941904521, -1.537383177570093, -0.498610760293},
            {-0.96924363628087, 1.87596750150772, 0.041555057407175},
            {0.055630079696993, -0.20397695888897, 1.056971514242878}};
    private static final double[][] M_INV = {
            {0.41239079926595, 0.35758433938387, 0.18048078840183},
            {0.21263900587151, 0.71516867876775, 0.072192315360733},
            {0.019330818715591, 0.11919477979462, 0.95053215224966}};
    /**
     * REF_U and REF_V are the white point's u', v' chromaticity. KAPPA and EPSILON split CIE
     * lightness into its linear and cube-root parts.
     */
    private static final double REF_U = 0.19783000664283;
    private static final double REF_V = 0.46831999493879;
    private static final double KAPPA = 903.2962962;
    private static final double EPSILON = 0.0088564516;

    private ColorConverter() {
    }

    public static HuslColor toHusl(int color) {
        double r = toLinear(Color.red(color) / 255.0);
        double g = toLinear(Color.green(color) / 255.0);
        double b = toLinear(Color.blue(color) / 255.0);
        double x = M_INV[0][0] * r + M_INV[0][1] * g + M_INV[0][2] * b;
        double y = M_INV[1][0] * r + M_INV[1][1] * g + M_INV[1][2] * b;
        double z = M_INV[2][0] * r + M_INV[2][1] * g + M_INV[2][2] * b;
        // Very dark luminance uses the linear segment: y = 0.005 gives l ≈ 4.5, while white (y =
        // 1) gives 116 - 16 = 100.
        double l = y <= EPSILON ? y * KAPPA : 116 * Math.cbrt(y) - 16;
        double u = 0;
        double v = 0;
        double divider = x + 15 * y + 3 * z;
        // Black has no chromaticity, so u and v stay 0 instead of dividing by zero.
        if (l > 1e-8 && divider != 0) {
            u = 13 * l * (4 * x / divider - REF_U);
            v = 13 * l * (9 * y / divider - REF_V);
        }
        double c = Math.sqrt(u * u + v * v);
        // Gray has no hue; 0 is used for it.
        double h = c < 1e-8 ? 0 : Math.toDegrees(Math.atan2(v, u));
        if (h < 0) {
            h += 360;
        }
        // Near-white and near-black are pinned to saturation 0 because maxChroma degenerates at
        // the ends of the lightness range.
        if (l > 99.9999999) {
            return new HuslColor(h, 0, 100);
        }
        if (l < 1e-8) {
            return new HuslColor(h, 0, 0);
        }
        // Saturation is the chroma as a percentage of the largest in-gamut chroma for this
        // lightness and hue.
        return new HuslColor(h, c / maxChroma(l, h) * 100, l);
    }

    public static int toColor(HuslColor husl) {
        double h = husl.getHue();
        double l = husl.getLightness();
        // Reverses the saturation step; at the lightness extremes the chroma is forced to 0.
        double c = l > 99.9999999 || l < 1e-8 ? 0 : maxChroma(l, h) / 100 * husl.getSaturation();
        if (l > 99.9999999) {
            l = 100;
        }
        double x = 0;
        double y = 0;
        double z = 0;
        if (l > 1e-8) {
            double hrad = Math.toRadians(h);
            double varU = Math.cos(hrad) * c / (13 * l) + REF_U;
            double varV = Math.sin(hrad) * c / (13 * l) + REF_V;
            // l = 8 is the split point matching EPSILON, since 8 / KAPPA ≈ 0.00886.
            y = l <= 8 ? l / KAPPA : Math.pow((l + 16) / 116, 3);
            x = -(9 * y * varU) / ((varU - 4) * varV - varU * varV);
            z = (9 * y - 15 * varV * y - varV * x) / (3 * varV);
        }
        int[] rgb = new int[3];
        for (int i = 0; i < 3; i++) {
            double linear = M[i][0] * x + M[i][1] * y + M[i][2] * z;
            // Out-of-gamut channels are clamped to 0-1 before scaling to 0-255.
            rgb[i] = (int) Math.round(Math.max(0, Math.min(1, fromLinear(linear))) * 255);
        }
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    /** The greatest chroma that stays inside sRGB at this lightness and hue. */
    private static double maxChroma(double l, double h) {
        double hrad = Math.toRadians(h);
        // 1560896 is 116 cubed, so sub1 is the luminance y for lightness l.
        double sub1 = Math.pow(l + 16, 3) / 1560896;
        double sub2 = sub1 > EPSILON ? sub1 : l / KAPPA;
        double min = Double.MAX_VALUE;
        // Each of the three RGB rows, at channel value 0 or 1 (t), bounds the gamut with a line in
        // the u-v plane. The smallest non-negative distance along the hue ray is where that hue
        // first leaves sRGB.
        for (double[] m : M) {
            for (int t = 0; t < 2; t++) {
                double top1 = (284517 * m[0] - 94839 * m[2]) * sub2;
                double top2 = (838422 * m[2] + 769860 * m[1] + 731718 * m[0]) * l * sub2 - 769860 * t * l;
                double bottom = (632260 * m[2] - 126452 * m[1]) * sub2 + 126452 * t;
                double length = (top2 / bottom) / (Math.sin(hrad) - (top1 / bottom) * Math.cos(hrad));
                if (length >= 0) {
                    min = Math.min(min, length);
                }
            }
        }
        return min;
    }

    private static double toLinear(double c) {
        // sRGB decoding: a 2.4 power curve above the 0.04045 knee and a linear segment below it.
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }

    private static double fromLinear(double c) {
        return c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
    }
}
