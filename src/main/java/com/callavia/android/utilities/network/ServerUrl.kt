package com.callavia.android.utilities.network

/**
 * The one server setting: when the system property callavia.server is set (e.g. http://127.0.0.1:8080), it
 * replaces the scheme and host of [url]; unset, the url is used as it is.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty("callavia.server") ?: return url
    return url.replaceFirst(Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]+"), server.trimEnd('/'))
}
