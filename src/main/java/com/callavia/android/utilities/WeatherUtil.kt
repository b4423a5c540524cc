package com.callavia.android.utilities

import android.content.Context
import android.graphics.Typeface

/** The weather icon font (assets/fonts/weathericons.ttf) and the glyph for each icon code. */
object WeatherUtil {
    /**
     * Loaded on first use and kept for the life of the process.
     */
    private var typeface: Typeface? = null

    // The weather service's icon codes, 0 to 47, grouped by kind; a code outside them has no glyph.
    private val icons = listOf(
        "\u26A1" to listOf(0, 1, 2, 3, 4, 37, 38, 47), // storms
        "\u2602" to listOf(9, 11, 12, 39, 40, 45), // rain and showers
        "\u2614" to listOf(5, 6, 7, 8, 10, 18), // sleet, freezing rain, mixed rain and snow
        "\u2234" to listOf(17, 35), // hail
        "\u2744" to listOf(13, 14, 15, 16, 41, 42, 43, 46), // snow
        "\u224B" to listOf(19, 20, 21, 22), // dust, fog, haze, smoke
        "\u223F" to listOf(23, 24), // wind
        "\u2603" to listOf(25), // cold
        "\u2601" to listOf(26, 27, 28, 29, 30, 44), // cloudy, partly cloudy
        "\u263E" to listOf(31, 33), // clear and fair by night
        "\u2600" to listOf(32, 34), // clear and fair by day
        "\u2668" to listOf(36) // hot
    ).flatMap { (glyph, codes) -> codes.map { it to glyph } }.toMap()

    fun getWeatherIconTypeface(context: Context): Typeface? {
        if (typeface == null) {
            // Throws if the font asset is missing.
            typeface = Typeface.createFromAsset(context.assets, "fonts/weathericons.ttf")
        }
        return typeface
    }

    /**
     * Null for a code outside the table, e.g. 48 or -1; callers must handle a missing glyph.
     */
    fun getIcon(iconCode: Int, context: Context): CharSequence? = icons[iconCode]
}
