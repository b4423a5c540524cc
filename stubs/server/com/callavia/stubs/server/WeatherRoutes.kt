package com.callavia.stubs.server

import com.google.gson.JsonObject

/** Weather (hourly, daily) and alerts by zip code, from data/weather.json; an unknown zip code: 404. */
fun weatherRoutes(): Map<String, Route> {
    fun place(call: Call): JsonObject? =
        NewsServer.json("weather.json").asJsonObject.getAsJsonObject(call.param("zip").orEmpty())

    fun notFound() = Reply("""{"error":"unknown zip code"}""", 404)
    return mapOf(
        "/tncms/webservice/v1/weather/" to { call ->
            place(call)?.let { Reply(it.deepCopy().apply { remove("alerts") }.toString()) } ?: notFound()
        },
        "/tncms/webservice/v1/weather/alerts/" to { call ->
            place(call)?.let { Reply(it["alerts"].toString()) } ?: notFound()
        }
    )
}
