/*
 * Fetches configuration data over HTTP through a shared Volley request queue, turning each
 * callback-based request into a suspend function. Every method builds a URI, passes it with the
 * coroutine's continuation and a response listener to a VolleyGetRequest, and enqueues it. The
 * coroutine stays suspended until that continuation is resumed, which in getSectionConfig happens
 * from its own listener. Profile and section requests go to the webservice base URL with fixed
 * profile and platform parameters. Main config, live schedule and section feed requests use
 * addresses supplied by the caller.
 */
package com.callavia.android.appsetup

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.appsetup.model.Config
import com.callavia.android.appsetup.model.LiveSchedule
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.parseSectionConfig
import android.util.Log
import com.google.gson.JsonParser
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ConfigRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : ConfigRepository {
    /**
     * Shared prefix for the profile and section endpoints only; the other requests take their
     * address from the caller.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1"

    override suspend fun getProfile(versionSelected: Int) =
        suspendCoroutine<String?> { continuation ->
            val responseListener = profileResponseListener(continuation)
            val uri = Uri.parse("$baseUrl/app/config/").buildUpon().apply{
                appendQueryParameter("id", "YOUR_PROFILE_ID")
                appendQueryParameter("platform", "android")
                // A versionSelected of 0 leaves out the version parameter, while 3, for example,
                // adds version=3 to the query.
                if (versionSelected != 0)
                    appendQueryParameter("version", versionSelected.toString())
            }.build()

            val gsonRequest = VolleyGetRequest(uri, continuation, responseListener)

            // Enqueueing is the last step of the block, so the coroutine remains suspended until
            // the continuation is resumed.
            requestQueue.add(gsonRequest)
        }

    override suspend fun getMainConfig(suffix: String) =
        suspendCoroutine<String?> { continuation ->
            val responseListener = mainConfigResponseListener(continuation)
            // A suffix that is already a full URL is used as-is
            val mainConfigUrl = if(suffix.contains("http")) suffix else "https://news.example/$suffix"
            val uri = Uri.parse(mainConfigUrl + "/index.json").buildUpon().build()
            val gsonRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(gsonRequest)
        }

    override suspend fun getLiveVideoSchedule(url: String) =
        suspendCoroutine<List<LiveSchedule>> { continuation ->
            val responseListener = liveVideoScheduleResponseListener(continuation)
            // The URL is parsed and rebuilt unchanged, with no query parameters added.
            val uri = Uri.parse(url).buildUpon().build()
            val gsonRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(gsonRequest)
        }

    override suspend fun getSectionFeed(url: String) =
        suspendCoroutine<String> { continuation ->
            val responseListener = sectionFeedResponseListener(continuation)
            val uri = Uri.parse(url).buildUpon().build()
            val gsonRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(gsonRequest)
        }

    override suspend fun getSectionConfig(id: String): Config? =
        suspendCoroutine { continuation ->
            val responseListener = Response.Listener<String> {
                Log.d("sectionConfig", it)
                try {
                    // asJsonObject throws when the top-level JSON is not an object, which the
                    // catch below turns into an exception for the caller.
                    val jsonObject = JsonParser.parseString(it).asJsonObject
                    val sectionConfig = jsonObject.parseSectionConfig()
                    continuation.resume(sectionConfig)
                } catch (e: Exception) {
                    e.printStackTrace()
                    continuation.resumeWithException(e)
                }
            }

            // Unlike getProfile, the profile goes under profile_id and the requested section under
            // id.
            val uri = Uri.parse("$baseUrl/app/section/").buildUpon().apply {
                appendQueryParameter("profile_id", "YOUR_PROFILE_ID")
                appendQueryParameter("platform", "android")
                appendQueryParameter("id", id)
            }.build()

            val gsonRequest = VolleyGetRequest(uri, continuation, responseListener)

            requestQueue.add(gsonRequest)
        }
}
