package com.callavia.android.utilities

import android.content.Context
import android.graphics.Typeface

/** The weather icon font (assets/fonts/weathericons.ttf) and the glyph for each icon code. */
object WeatherUtil {
    private var typeface: Typeface? = null

    // Icon codes: 4 thunderstorm, 12 rain, 16 snow, 26 cloudy, 32 sunny.
    private val icons = mapOf(4 to "\u26A1", 12 to "\u2602", 16 to "\u2744", 26 to "\u2601", 32 to "\u2600")

    fun getWeatherIconTypeface(context: Context): Typeface? {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.assets, "fonts/weathericons.ttf")
        }
        return typeface
    }

    fun getIcon(iconCode: Int, context: Context): CharSequence? = icons[iconCode]
}
