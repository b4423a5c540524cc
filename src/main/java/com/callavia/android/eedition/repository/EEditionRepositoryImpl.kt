/*
 * Fetches e-edition data through one generic GET. Each method names an endpoint under baseUrl and
 * its query, and get suspends the coroutine until the response listener resumes it with the value
 * parsed as the caller's type.
 */
package com.callavia.android.eedition.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.eedition.model.EEditionAsset
import com.callavia.android.eedition.model.Edition
import com.callavia.android.eedition.model.Page
import com.callavia.android.eedition.model.PageDetail
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class EEditionRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
    ) : EEditionRepository {

    private val baseUrl = "https://news-site.example/tncms/webservice/v1/eedition"

    override suspend fun getEditions(): List<Edition> = get("editions")

    override suspend fun getPages(editionId: String): List<Page> = get("pages", "edition" to editionId)

    override suspend fun getPageDetail(pageId: String): PageDetail = get("page", "id" to pageId)

    override suspend fun getAsset(id: String): EEditionAsset = get("asset", "id" to id)

    /** GETs the endpoint [path] with the query [params], parsed as [T]. */
    private suspend inline fun <reified T> get(path: String, vararg params: Pair<String, String>): T =
        suspendCoroutine { continuation ->
            val uriBuilder = Uri.parse("$baseUrl/$path/").buildUpon()
            // Each pair becomes an encoded query parameter after the trailing slash, for example
            // "id" to "42" gives page/?id=42.
            params.forEach { (name, value) -> uriBuilder.appendQueryParameter(name, value) }
            // Resuming with the response ends the suspension; inline and reified keep T known
            // here, so each caller gets its own type.
            val responseListener = Response.Listener<T> { continuation.resume(it) }
            requestQueue.add(VolleyGetRequest(uriBuilder.build(), continuation, responseListener))
        }
}
