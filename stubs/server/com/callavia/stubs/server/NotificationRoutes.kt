/*
 * The notification server (registrations and topic subscriptions per token), video markers per auth token, the
 * profile's versions and the public-IP call. State lives in memory for the server's life.
 */
package com.callavia.stubs.server

import com.google.gson.Gson

private data class Topic(val id: String, val title: String)
private data class Marker(val assetId: String, val seconds: Long)

private val gson = Gson()
private val subscriptions = mutableMapOf<String, MutableSet<String>>()
private val markers = mutableMapOf<String, MutableList<Marker>>()


/** The notification topics of the profile's newest version. */
private val topics: List<Topic> by lazy {
    gson.fromJson(profiles().maxBy { it["version"].asInt }["notificationTopics"], Array<Topic>::class.java).toList()
}

/** One notification action; the answer says whether it succeeded. */
private fun notification(call: Call): Boolean {
    val token = call.param("token").orEmpty()
    val topic = call.param("topic")
    val known = token in subscriptions && topics.any { it.id == topic }
    return when (call.param("action")) {
        "register" -> token.isNotEmpty().also { if (it) subscriptions.getOrPut(token) { mutableSetOf() } }
        "token_refresh" -> subscriptions.remove(call.param("old_token"))
            ?.let { subscriptions.getOrPut(call.param("new_token").orEmpty()) { mutableSetOf() }.addAll(it) } != null
        "subscribe" -> known && subscriptions.getValue(token).add(topic!!).let { true }
        "unsubscribe" -> known && subscriptions.getValue(token).remove(topic).let { true }
        else -> false
    }
}

fun notificationRoutes(): Map<String, Route> = mapOf(
    "/tncms/webservice/v1/app/notification/" to { call ->
        val token = call.param("token")
        Reply(gson.toJson(if (call.param("action") == "topics")
            topics.filter { it.id in subscriptions[token].orEmpty() } else notification(call)))
    },
    "/tncms/webservice/v1/video/set_marker/" to { call ->
        val assetId = call.param("asset_id")!!
        markers.getOrPut(call.param("authtoken").orEmpty()) { mutableListOf() }.apply {
            removeAll { it.assetId == assetId }
            add(0, Marker(assetId, call.param("seconds")!!.toLong()))
        }
        Reply("true")
    },
    "/tncms/webservice/v1/video/get_recent_markers/" to { call ->
        Reply(gson.toJson(markers[call.param("authtoken")].orEmpty()))
    },
    // The profile's versions, newest first, as Gson writes a Kotlin Pair: {"first": version, "second": profile id}.
    "/tncms/webservice/v1/app/profile_versions/" to { call ->
        Reply(gson.toJson(profiles().filter { it["id"].asString == call.param("id") }
            .map { it["version"].asInt to it["id"].asString }.sortedByDescending { it.first }))
    },
    // The public-IP call: the caller's address as plain text.
    "/" to { call -> Reply(200, call.remoteAddress.toByteArray(), "text/plain") }
)
