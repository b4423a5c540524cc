package com.callavia.android.mainactivity.model

/** The weather endpoint's answer for one zip code. */
data class Weather(
    val hourly: List<HourlyWeather> = emptyList(),
    val daily: List<DailyWeather> = emptyList()
)
