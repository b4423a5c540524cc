/*
 * Lets callers queue a typed GET with Volley. The reified VolleyGetRequest captures T's full Java
 * type, generics included, and TypedGetRequest decodes the body and hands the value to the
 * listener. Errors, including a body Gson cannot read, go to an error listener that resumes the
 * caller's continuation with the failure.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * A GET whose body reaches [listener] as T: the raw text for String, else Gson's reading of it.
 * A failed request (or an unreadable body) resumes [continuation] with the error.
 */
@OptIn(ExperimentalStdlibApi::class)
inline fun <reified T> VolleyGetRequest(
    uri: Uri,
    continuation: Continuation<*>,
    listener: Response.Listener<T>
): Request<T> = TypedGetRequest(uri.toString(), typeOf<T>().javaType, continuation, listener)

@PublishedApi
internal class TypedGetRequest<T>(
    url: String,
    private val type: Type,
    continuation: Continuation<*>,
    private val listener: Response.Listener<T>
) : Request<T>(Method.GET, url, Response.ErrorListener { continuation.resumeWith(Result.failure(it)) }) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
        // The charset comes from the Content-Type header, or UTF-8 when the header names none.
        val body = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        @Suppress("UNCHECKED_CAST")
        Response.success((if (type == String::class.java) body else Gson().fromJson<T>(body, type)) as T, null)
    } catch (e: Exception) {
        // Wrapped as ParseError, the exception reaches the error listener and resumes the
        // continuation with a failure.
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: T) = listener.onResponse(response)
}
