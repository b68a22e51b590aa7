/*
 * Gson model of a page style made of colors, dimensions and font families, serialized under
 * capitalized keys. fromTheme fills four colors from the branded theme and fixes every other
 * value.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.gson.annotations.SerializedName;

public class SmartStyleModel {

	/**
	 * All fields are public and mutable, so callers may override any value after construction.
	 */
	@SerializedName("ColorBackground")
	public String colorBackground;

	@SerializedName("ColorError")
	public String colorError;

	@SerializedName("ColorHighlight")
	public String colorHighlight;

	@SerializedName("ColorModalBackdrop")
	public String colorModalBackdrop;

	@SerializedName("ColorSuccess")
	public String colorSuccess;

	@SerializedName("ColorText")
	public String colorText;

	@SerializedName("DimBorderRadius")
	public String dimBorderRadius;

	@SerializedName("DimFontSize")
	public String dimFontSize;

	@SerializedName("DimSpacingSize")
	public String dimSpacingSize;

	@SerializedName("FontFamilyBody")
	public String fontFamilyBody;

	@SerializedName("FontFamilyHeading")
	public String fontFamilyHeading;

	public SmartStyleModel(String colorBackground, String colorError, String colorHighlight, String colorModalBackdrop, String colorSuccess, String colorText,
	                       String dimBorderRadius, String dimFontSize, String dimSpacingSize, String fontFamilyBody, String fontFamilyHeading) {
		this.colorBackground = colorBackground;
		this.colorError = colorError;
		this.colorHighlight = colorHighlight;
		this.colorModalBackdrop = colorModalBackdrop;
		this.colorSuccess = colorSuccess;
		this.colorText = colorText;
		this.dimBorderRadius = dimBorderRadius;
		this.dimFontSize = dimFontSize;
		this.dimSpacingSize = dimSpacingSize;
		this.fontFamilyBody = fontFamilyBody;
		this.fontFamilyHeading = fontFamilyHeading;
	}

	/**
	 * theme must be non-null. Highlight and success both read POSITIVE_BACKGROUND_COLOR, so the
	 * two values always match.
	 */
	public static SmartStyleModel fromTheme(Context context, IPETheme theme) {
		String colorBackground = toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
		String colorError = toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
		String colorHighlight = toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
		// The backdrop, text color and dimensions are constants, unaffected by the theme.
		String colorModalBackdrop = "#ffffff";
		String colorSuccess = toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
		String colorText = "#000000";
		String dimBorderRadius = "6px";

		String dimFontSize = "17px";
		String dimSpacingSize = "8px";

		//Using Source Sans Pro as a default font here.
		String fontFamilyBody = "Source Sans Pro, Roboto";
		// Headings share the body's font list, with Roboto listed after Source Sans Pro.
		String fontFamilyHeading = "Source Sans Pro, Roboto";

		return new SmartStyleModel(colorBackground, colorError, colorHighlight, colorModalBackdrop, colorSuccess, colorText,
				dimBorderRadius, dimFontSize, dimSpacingSize, fontFamilyBody, fontFamilyHeading);
	}
	/**
	 * Masks off the alpha byte and prints six uppercase, zero-padded hex digits, so 0xFF1A2B3C
	 * becomes "#1A2B3C" and 0x000000FF becomes "#0000FF".
	 */
	private static String toHexColor(int color) {
		return String.format("#%06X", (0xFFFFFF & color));
	}
}
