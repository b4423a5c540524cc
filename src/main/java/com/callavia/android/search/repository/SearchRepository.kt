/*
 * Declares the search contract and implements it as one Volley GET. Its query parameters carry the
 * text, asset type, page, sort index and date range. The call suspends until the body is parsed
 * into a SearchResult or the request fails.
 */
package com.callavia.android.search.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.search.model.SearchResult
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

interface SearchRepository {
    /** One [page] (from 1) of the results among assets of [type] ("" for all). */
    suspend fun search(query: String, type: String, page: Int, sortBy: Int, dateRange: String): SearchResult
}

class SearchRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
    ) : SearchRepository {

    /**
     * Every parameter is sent even when empty, so type "" goes out as an empty type value, meaning
     * all assets.
     */
    override suspend fun search(query: String, type: String, page: Int, sortBy: Int, dateRange: String):
        SearchResult = suspendCoroutine { continuation ->
        val uri = Uri.parse("https://news-site.example/tncms/webservice/v1/search/").buildUpon()
            .appendQueryParameter("q", query)
            .appendQueryParameter("type", type)
            .appendQueryParameter("page", page.toString())
            .appendQueryParameter("sort", sortBy.toString())
            .appendQueryParameter("range", dateRange)
            .build()
        // On a failed or unreadable response, VolleyGetRequest resumes this same continuation with
        // the error instead of calling this listener.
        requestQueue.add(VolleyGetRequest(uri, continuation, Response.Listener<SearchResult> {
            continuation.resume(it)
        }))
    }
}
