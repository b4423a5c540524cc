/*
 * Holds one weather alert's text fields and turns its two received timestamps into a single
 * displayed time range.
 */
package com.callavia.android.mainactivity.model

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Model class for holding weather alert data.
 */
data class WeatherAlert (
    val headline: String,
    val bulletin: String,
    val urgency: String,
    val type: String,
    val geographicName: String,
    val startTimeLocal: String,
    val endTimeLocal: String
)
{
    /**
     * These formatters are declared in the class body, so equals, hashCode, copy and toString
     * ignore them.
     */
    private val formatReceived = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
    private val formatDisplayed = SimpleDateFormat("MM/dd/yy hh:mm a", Locale.getDefault())

    fun getDisplayedDate(): String {
        // If either timestamp fails to parse, the whole result falls back to an empty string
        // instead of half a range.
        return try {
            val start = formatDisplayed.format(formatReceived.parse(startTimeLocal)!!)
            val end = formatDisplayed.format(formatReceived.parse(endTimeLocal)!!)

            "$start - $end"
        } catch (e: Exception) {
            ""
        }
    }
}
