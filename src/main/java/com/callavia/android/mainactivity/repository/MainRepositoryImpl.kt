/*
 * Turns Volley callbacks into suspend functions. Each method builds a URL or form params and
 * creates a Response.Listener that resumes the coroutine with the typed response. It passes that
 * listener and the continuation to a VolleyGetRequest or VolleyPostRequest, then enqueues the
 * request on the injected RequestQueue. The caller stays suspended until the request calls back,
 * and calls share only the queue and the base URL.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.VolleyPostRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
    ) : MainRepository {

    /**
     * Prefix for every endpoint here except the public IP lookup.
     */
    private val baseUrl = "https://news-site.example/tncms/webservice/v1"

    /**
     * Async helper method for calling the set_marker endpoint.
     */
    override suspend fun setVideoMarker(
        assetId: String,
        timestamp: Long,
        authToken: String
    ): Unit = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Unit> {
            // The listener is typed Unit, so resuming only signals that the call completed. A
            // suspendCoroutine continuation must be resumed at most once.
            continuation.resume(Unit)
        }

        // All three values are Strings, so this is a Map<String, String>. That is why the Long
        // timestamp is converted before it is sent as POST params.
        val params = mapOf(
            "authtoken" to authToken,
            "asset_id" to assetId,
            "seconds" to timestamp.toString()
        )

        // Call the endpoint url and then create and make the volley request
        val url = "$baseUrl/video/set_marker/"
        val request = VolleyPostRequest(url, params, continuation, responseListener)

        // The block returns right after enqueueing. The coroutine stays suspended until the
        // request invokes the listener or otherwise uses the continuation.
        requestQueue.add(request)
    }

    /**
     * Async helper method for fetching the current public ip address.
     */
    override suspend fun getPublicIp(): String = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<String> { response ->
            continuation.resume(response)
        }

        // This call goes to an outside service rather than baseUrl. The listener hands its String
        // response back unchanged.
        val uriBuilder = Uri.parse("https://api.ipify.org")
            .buildUpon()

        val request = VolleyGetRequest(uriBuilder.build(), continuation, responseListener )

        requestQueue.add(request)
    }

    override suspend fun getAppManProfiles(profile: String): List<Pair<Int, String>> = suspendCoroutine {  continuation ->
        val responseListener = Response.Listener<List<Pair<Int, String>>> { response ->
            continuation.resume(response)
        }

        // appendQueryParameter encodes the profile value, so a string containing spaces or & stays
        // a single id parameter.
        val uriBuilder = Uri.parse("$baseUrl/app/profile_versions/")
            .buildUpon()
            .appendQueryParameter("id", profile)

        val request = VolleyGetRequest(uriBuilder.build(), continuation, responseListener)

        requestQueue.add(request)
    }

    override suspend fun getRecentMarkers(authToken: String): List<Marker> = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<List<Marker>> { response ->
            continuation.resume(response)
        }

        val url = "$baseUrl/video/get_recent_markers/"

        // Here the auth token travels in the query string, while setVideoMarker sends it as a POST
        // parameter.
        val queryParams = Uri.parse(url)
            .buildUpon()
            .appendQueryParameter("authtoken", authToken)

        val request = VolleyGetRequest(queryParams.build(), continuation, responseListener)

        requestQueue.add(request)
    }
}
