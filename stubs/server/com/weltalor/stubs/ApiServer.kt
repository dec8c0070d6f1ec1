// Stand-in for the app's server, which takes the moderator's answer to a ring. The server cannot be had
// here: this is a small working one on the JDK's HTTP server, for the tests and the start.
package com.weltalor.stubs

import com.sun.net.httpserver.HttpServer

import org.json.JSONObject

import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Takes `POST /rooms/<roomId>/ring/respond` with `{"response": "accept" | "decline"}` on [port]. */
class ApiServer(port: Int) : AutoCloseable {
  /** Each (roomId, response) taken, in order. */
  val responses = CopyOnWriteArrayList<Pair<String, String>>()
  private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

  init {
    server.createContext("/") { exchange ->
      val room = Regex("/rooms/([^/]+)/ring/respond").matchEntire(exchange.requestURI.path)?.groupValues?.get(1)
      val body = exchange.requestBody.readBytes().decodeToString()
      val response = runCatching { JSONObject(body).getString("response") }.getOrNull()
      val status =
        when {
          room == null || exchange.requestMethod != "POST" -> 404
          response != "accept" && response != "decline" -> 400
          else -> 200.also { responses.add(room to response) }
        }
      exchange.sendResponseHeaders(status, -1)
      exchange.close()
    }
    server.start()
  }

  override fun close() = server.stop(0)
}
