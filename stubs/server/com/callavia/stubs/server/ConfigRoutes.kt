package com.callavia.stubs.server

import com.google.gson.JsonObject
import java.io.File

/** Every version of every profile (data/profile.json: an array of objects with "id" and "version"). */
internal fun profiles(): List<JsonObject> = NewsServer.json("profile.json").asJsonArray.map { it.asJsonObject }

private fun notFound(what: String) = Reply("""{"error":"no such $what"}""", 404)

/**
 * The configuration endpoints: the profile by id and version (none: the newest), the main config at each
 * profile's suffix, and section configs by id (data/sections/<id>.json). The live schedule is a static file.
 */
fun configRoutes(): Map<String, Route> {
    val routes = mutableMapOf<String, Route>(
        "/tncms/webservice/v1/app/config/" to { call ->
            val versions = profiles().filter { it["id"].asString == call.param("id") }
            val version = call.param("version")?.toIntOrNull()
            val profile = if (version == null) versions.maxByOrNull { it["version"].asInt }
                else versions.find { it["version"].asInt == version }
            profile?.let { Reply(it.toString()) } ?: notFound("profile")
        },
        "/tncms/webservice/v1/app/section/" to { call ->
            val id = call.param("id").orEmpty()
            val file = File(NewsServer.dataDir, "sections/$id.json")
            if (id.matches(Regex("[\\w-]+")) && file.isFile) Reply(file.readText()) else notFound("section")
        }
    )
    for (suffix in profiles().map { it["mainConfigSuffix"].asString }.toSet())
        routes["/$suffix/index.json"] = { Reply(NewsServer.text("main_config.json")) }
    return routes
}
