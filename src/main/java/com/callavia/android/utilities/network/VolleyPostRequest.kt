package com.callavia.android.utilities.network

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/** A form POST of [params]; the body is ignored, and a failure resumes [continuation] with the error. */
class VolleyPostRequest(
    url: String,
    private val params: Map<String, String>,
    continuation: Continuation<Unit>,
    private val listener: Response.Listener<Unit>
) : Request<Unit>(Method.POST, url, Response.ErrorListener { continuation.resumeWithException(it) }) {

    // Volley form-encodes these pairs as the POST body.
    override fun getParams(): Map<String, String> = params

    // A null cache entry keeps the reply out of Volley's cache; the body is never read, so any 2xx
    // reply counts as success.
    override fun parseNetworkResponse(response: NetworkResponse): Response<Unit> = Response.success(Unit, null)

    // The listener receives Unit, because no response data is kept.
    override fun deliverResponse(response: Unit) = listener.onResponse(response)
}
