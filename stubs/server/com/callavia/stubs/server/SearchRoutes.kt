/*
 * Filters data/search.json on each request and optionally sorts the matches. It returns one page
 * of at most PAGE_SIZE items together with the total number of matches.
 */
package com.callavia.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

private const val PAGE_SIZE = 5

/** Search over data/search.json by words, type, range (days back), sort (0 as stored, 1 newest, 2 oldest). */
fun searchRoutes(): Map<String, Route> = mapOf("/tncms/webservice/v1/search/" to { call: Call ->
    val words = call.param("q").orEmpty().lowercase().split(' ').filter { it.isNotEmpty() }
    val type = call.param("type").orEmpty()
    val since = call.param("range")?.toLongOrNull()?.let { LocalDate.now().minusDays(it) }
    val page = call.param("page")?.toInt() ?: 1
    val date = { item: JsonObject -> LocalDate.parse(item["date"].asString) }
    var found = NewsServer.json("search.json").asJsonArray.map { it.asJsonObject }.filter { item ->
        val text = "${item["title"].asString} ${item["description"]?.asString ?: ""}".lowercase()
        // Every word must appear as a substring of the lowercased title and description, so a
        // blank query matches every item.
        words.all { it in text } && (type.isEmpty() || item["assetType"].asString == type) &&
            (since == null || date(item) >= since)
    }
    if (call.param("sort") == "1") found = found.sortedByDescending(date)
    if (call.param("sort") == "2") found = found.sortedBy(date)
    // Page 2 drops 5 and takes 5, so 7 matches give items 6 and 7. The total still counts all 7.
    val items = JsonArray().apply { found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach(::add) }
    Reply(JsonObject().apply { add("items", items); addProperty("total", found.size) }.toString())
})
