package com.callavia.android.mainactivity.model

/** One hour of the forecast; iconCode is mapped to a glyph by WeatherUtil.getIcon. */
data class HourlyWeather(
    val temperature: Int = 0,
    val iconCode: Int = 0,
    val conditions: String = ""
)
