/*
 * Holds the colors of a login-screen theme as a map from each branded color to a color int. The
 * map is filled in one of two ways: by copying every branded color from a given theme (or the
 * default one), or by taking the default colors and overriding specific ones with the colors of a
 * phonebook entry. Lookups read the map first. If a color is missing, they fall back to the
 * default theme at the time of the call, then to white.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LoginTheme : IPETheme, Serializable {

    /**
     * Gson reads and writes this map under the "ThemeColors" key.
     */
    @SerializedName("ThemeColors")
    private var colorMap: HashMap<IPETheme.BrandedColor, Int> = HashMap()

    @Keep
    constructor() {    }

    /**
     * Takes a snapshot of every BrandedColor value from the theme. A null theme yields an empty
     * map rather than an error.
     */
    private fun createColorMap(context: Context, theme: IPETheme?): HashMap<IPETheme.BrandedColor, Int> {
        val colorMap = HashMap<IPETheme.BrandedColor, Int>()
        if (theme == null) {
            return colorMap
        }
        for (color in IPETheme.BrandedColor.values()) {
            colorMap[color] = theme.getBrandedColor(context, color)
        }
        return colorMap
    }

    private fun getDefaultTheme(): IPETheme? {
        // Returns null when no MyChartRef component API is returned, which leaves later lookups to
        // end at white.
        val componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        return componentAPI?.theme
    }

    constructor(context: Context, phonebookEntry: IAuthenticationComponentAPI.IPhonebookEntry) {
        colorMap = createColorMap(context, getDefaultTheme())
        val tintColor = phonebookEntry.getTintColor(context)
        // The header uses the entry's tint at alpha 68 of 255, about 27% opaque.
        colorMap[IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR] = getFadedColor(tintColor)
        // The entry's tint replaces the default tint only when white is its contrast color.
        // Otherwise the default tint from the snapshot stays.
        if (ColorUtil.getContrastColor(context, tintColor) == Color.WHITE) {
            colorMap[IPETheme.BrandedColor.TINT_COLOR] = tintColor
        }
        colorMap[IPETheme.BrandedColor.BAR_TINT_COLOR] = phonebookEntry.getBarTintColor(context)
        colorMap[IPETheme.BrandedColor.BAR_BUTTON_COLOR] = phonebookEntry.getBarButtonColor(context)
        colorMap[IPETheme.BrandedColor.BAR_TEXT_COLOR] = phonebookEntry.getBarTextColor(context)
        colorMap[IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR] = phonebookEntry.getStatusBarTintColor(context)
        colorMap[IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR] = phonebookEntry.getNeutralButtonColor(context)
        colorMap[IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR] = phonebookEntry.getNeutralButtonTextColor(context)
    }

    constructor(context: Context, theme: IPETheme?) {
        // A null theme falls back to the default theme.
        val currentTheme = theme ?: getDefaultTheme()
        colorMap = createColorMap(context, currentTheme)
    }

    private fun getFadedColor(color: Int): Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        // The RGB is kept and the alpha is replaced. For example, 0xFF3366CC becomes 0x443366CC,
        // because 68 is 0x44.
        return Color.argb(68, r, g, b)
    }

    override fun getBackgroundImageUrl(): String? {
        return null
    }

    override fun getBrandedColor(context: Context, color: IPETheme.BrandedColor): Int {
        // The lookup order is the stored value, then the default theme's color, then white.
        return colorMap[color] ?: getDefaultTheme()?.getBrandedColor(context, color) ?: Color.WHITE
    }

    override fun shouldTurnOffToDoTheme(context: Context): Boolean {
        return false
    }
}
