/*
 * A stand-in, not the real thing: it plays the app's own servers on 127.0.0.1, at the ports the
 * code names, for the tests and the launcher (README, "Servers").
 * - 8099, the auth server. That server checks a subscription: a licence server. This stand-in
 *   always refuses, with a message that names the ID it was asked about.
 */
package com.talravan.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder

object TalraVanStubs {
    const val AUTH_PORT = 8099
    private var auth: HttpServer? = null

    /** Starts the stand-ins once; a port that another class loader's copy already serves is left to it. */
    @Synchronized
    fun start() {
        if (auth != null) return
        auth = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", AUTH_PORT), 0).apply {
                createContext("/api/android/auth/check") { exchange ->
                    val cid = query(exchange)["cid"].orEmpty()
                    respond(exchange, """{"ok":false,"message":"${escape(refusal(cid))}"}""")
                }
                start()
            }
        } catch (_: BindException) {
            null
        }
    }

    /** The licence server's answer: never a valid subscription. */
    fun refusal(cid: String): String =
        if (cid.isBlank()) "ID가 없습니다." else "@$cid: 유효한 구독이 없습니다."

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun respond(exchange: HttpExchange, body: String, status: Int = 200) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun escape(text: String): String = text.replace("\\", "\\\\").replace("\"", "\\\"")
}
