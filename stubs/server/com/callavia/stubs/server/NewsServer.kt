/*
 * Stand-in for the news server the app calls (webservice, configs, feeds, weather, search, e-edition): a small
 * HTTP server on 127.0.0.1 that answers the app's paths from the JSON files in stubs/server/data (or the folder in
 * the system property callavia.data). Started by the tests and the start runner; it sets callavia.server so the
 * app's requests reach it.
 */
package com.callavia.stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One request: its path, decoded query and form parameters, and the caller's address. */
class Call(val exchange: HttpExchange) {
    val path: String = exchange.requestURI.path
    val query: Map<String, String> = decode(exchange.requestURI.rawQuery)
    val form: Map<String, String> =
        if (exchange.requestMethod == "POST") decode(exchange.requestBody.readBytes().decodeToString()) else emptyMap()
    val remoteAddress: String = exchange.remoteAddress.address.hostAddress

    /** A query parameter, else a form parameter. */
    fun param(name: String): String? = query[name] ?: form[name]

    private fun decode(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=").let(::dec) to dec(it.substringAfter("=", "")) }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
}

class Reply(val status: Int, val body: ByteArray, val type: String = "application/json") {
    constructor(body: String, status: Int = 200) : this(status, body.toByteArray())
}

typealias Route = (Call) -> Reply

object NewsServer {
    private var server: HttpServer? = null
    val dataDir: File get() = File(System.getProperty("callavia.data") ?: "stubs/server/data")

    /** Every path the app calls, by area. */
    private fun routes(): Map<String, Route> =
        configRoutes() + notificationRoutes() + weatherRoutes() + searchRoutes() + eEditionRoutes()

    /** Starts the server once per process and points the app at it; returns its base URL. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { created ->
            val routes = routes()
            created.createContext("/") { exchange ->
                val reply = try {
                    val call = Call(exchange)
                    routes[call.path]?.invoke(call) ?: staticFile(call.path)
                } catch (e: Exception) {
                    Reply("""{"error":"${e.message}"}""", 500)
                }
                exchange.responseHeaders.add("Content-Type", reply.type)
                exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
                exchange.responseBody.use { it.write(reply.body) }
            }
            created.start()
            server = created
        }
        val base = "http://127.0.0.1:${running.address.port}"
        System.setProperty("callavia.server", base)
        return base
    }

    /** A data file's text. */
    fun text(name: String): String = File(dataDir, name).readText()

    /** A data file parsed as JSON. */
    fun json(name: String): JsonElement = JsonParser.parseString(text(name))

    /** Files under data/static (images, audio, pages), served by their path. */
    private fun staticFile(path: String): Reply {
        val file = File(dataDir, "static/" + path.substringAfter("/static/", "\u0000"))
        if (!path.startsWith("/static/") || !file.isFile) return Reply("""{"error":"not found"}""", 404)
        val type = when (file.extension) {
            "png" -> "image/png"; "mp3" -> "audio/mpeg"; "wav" -> "audio/wav"; "html" -> "text/html"
            else -> "application/octet-stream"
        }
        return Reply(200, file.readBytes(), type)
    }
}
