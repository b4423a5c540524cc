package com.callavia.android.mainactivity.model

/** One day of the forecast for the zip code's place. */
data class DailyWeather(
    val city: String = "",
    val state: String = "",
    val description: String = "",
    val highTemp: Int = 0,
    val lowTemp: Int = 0
)
