/*
 * Turns GETs against the weather web service into suspend calls. Each method builds a URL carrying
 * the zip as a query parameter, queues a VolleyGetRequest and suspends. The listener resumes the
 * coroutine with the parsed body, or the request's error path resumes it with the failure. Weather
 * comes straight from Gson, while alerts arrive as string maps and are built into WeatherAlert
 * here.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.mainactivity.model.Weather
import com.callavia.android.mainactivity.model.WeatherAlert
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : WeatherRepository {

    private val baseUrl = "https://news-site.example/tncms/webservice/v1/weather"

    override suspend fun getWeather(zip: String): Weather = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Weather> { response ->
            continuation.resume(response)
        }
        // appendQueryParameter encodes the zip, and the slash before the query is kept on the
        // path.
        val uri = Uri.parse("$baseUrl/").buildUpon().appendQueryParameter("zip", zip).build()
        requestQueue.add(VolleyGetRequest(uri, continuation, responseListener))
    }

    override suspend fun getWeatherAlerts(zip: String): List<WeatherAlert> = suspendCoroutine { continuation ->
        // Gson cannot build WeatherAlert (its date formats are JDK classes), so each alert arrives as
        // a map of its fields and goes through the constructor.
        val responseListener = Response.Listener<List<Map<String, String>>> { response ->
            continuation.resume(response.map { alert ->
                val field = { name: String -> alert[name].orEmpty() }
                // A key missing from an alert's map becomes an empty string rather than null.
                WeatherAlert(field("headline"), field("bulletin"), field("urgency"), field("type"),
                    field("geographicName"), field("startTimeLocal"), field("endTimeLocal"))
            })
        }
        val uri = Uri.parse("$baseUrl/alerts/").buildUpon().appendQueryParameter("zip", zip).build()
        requestQueue.add(VolleyGetRequest(uri, continuation, responseListener))
    }
}
