/*
 * Four e-edition routes under one base path. Each rereads eedition.json on every request and
 * answers through reply, which turns a null into a 404. The page route reads the page's PNG from
 * disk so it can express segment boxes as fractions of the image size.
 */
package com.callavia.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import javax.imageio.ImageIO

/**
 * E-edition, from data/eedition.json: the editions, an edition's pages, a page's details (its image
 * data/static/eedition/<page id>.png, its segments with their pixel boxes as fractions of the image, the assets they
 * open) and an asset.
 */
fun eEditionRoutes(): Map<String, Route> {
    val base = "/tncms/webservice/v1/eedition"
    fun list(name: String) = NewsServer.json("eedition.json").asJsonObject.getAsJsonArray(name).map { it.asJsonObject }
    fun image(page: JsonObject) = "https://news.example/static/eedition/${page["id"].asString}.png"
    // Only a lookup by id that finds nothing gives null. A filter with no match gives an empty
    // array with status 200.
    fun reply(json: Any?) = if (json == null) Reply("""{"error":"not found"}""", 404) else Reply(Gson().toJson(json))
    return mapOf(
        "$base/editions/" to { _ -> reply(list("editions")) },
        "$base/pages/" to { call ->
            reply(list("pages").filter { it["edition"].asString == call.param("edition") }.map { page ->
                mapOf("id" to page["id"], "page" to page["page"], "section" to page["section"], "preview" to image(page))
            })
        },
        "$base/page/" to { call ->
            reply(list("pages").firstOrNull { it["id"].asString == call.param("id") }?.let { page ->
                val png = ImageIO.read(File(NewsServer.dataDir, "static/eedition/${page["id"].asString}.png"))
                val segments = page.getAsJsonArray("segments").map { it.asJsonObject }
                // The page's assets are those whose id equals the uuid of one of its segments,
                // compared as JSON values.
                mapOf(
                    "imageUrl" to image(page),
                    "segments" to segments.map { segment ->
                        mapOf("id" to segment["id"], "type" to segment["type"], "uuid" to segment["uuid"],
                            "regions" to segment.getAsJsonArray("boxes").map { box ->
                                val (x, y, w, h) = box.asJsonArray.map { it.asDouble }
                                // Boxes are [x, y, w, h] in pixels. On a 400×200 image, [100, 50,
                                // 200, 80] gives 0.25, 0.25, 0.5 and 0.4, which are fractions
                                // despite the Percent names.
                                mapOf("leftPercent" to x / png.width, "topPercent" to y / png.height,
                                    "widthPercent" to w / png.width, "heightPercent" to h / png.height)
                            })
                    },
                    "assets" to list("assets").filter { asset -> segments.any { it["uuid"] == asset["id"] } }
                )
            })
        },
        "$base/asset/" to { call -> reply(list("assets").firstOrNull { it["id"].asString == call.param("id") }) }
    )
}
