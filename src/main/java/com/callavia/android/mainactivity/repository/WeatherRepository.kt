/*
 * Fetches the forecast and the weather alerts for a zip code, each as a suspend call.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.mainactivity.model.Weather
import com.callavia.android.mainactivity.model.WeatherAlert

interface WeatherRepository {
    suspend fun getWeather(zip: String): Weather

    suspend fun getWeatherAlerts(zip: String): List<WeatherAlert>
}
