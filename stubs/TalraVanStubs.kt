/*
 * A stand-in, not the real thing: it plays the app's own servers on 127.0.0.1, at the ports the
 * code names, for the tests and the launcher (README, "Servers").
 * - 8099, the auth server. That server checks a subscription: a licence server. This stand-in
 *   always refuses, with a message that names the ID it was asked about. On the same port, the
 *   app's event log (/api/android/log): it counts the entries it receives, by event type. And its
 *   Typecast path: for a caller with a login code it lists the voices it is given
 *   (addTypecastVoice) and reads a text with one of them, answering a WAV whose length follows
 *   the text, or, once handed a key (typecastApiKey), that key for the Typecast API (a voice given a
 *   preview has it served among the relay's sounds). And the app's update information
 *   (/api/android/app/update): the release it is handed (latestRelease), or none. And the league
 *   rankings (/api/android/league): the hosts it holds for the asked league (setLeague), ranked by
 *   score, with that league's cutoffs; while leagueDown is set, it fails as a server that is down.
 * - 9010, the JUSS relay. The real one joins the host's TikTok LIVE and relays it; nothing here
 *   reaches TikTok, so this one relays, as server-sent events, the events handed to it with
 *   sendJussEvent. Opening a stream starts the relay's side for that uniqueId (it answers
 *   "connected"); /api/juss/disconnect ends it, and endJussStreams drops the open streams.
 *   It also gives the gift list it is handed (setJussGifts) and serves, at /sounds/, the sounds
 *   added to it: silent WAV files of the given length.
 * - 9020, the sound library site (MyInstants), an outside site. This one holds only the sounds
 *   added to it (addLibrarySound): it lists them page by page as HTML pages of the site's form,
 *   all of them or those whose name holds the searched text, and serves their files.
 * - 9030, the Typecast API, an outside site: with the key the server hands out, it reads a text
 *   with one of the voices, as the server does.
 */
package com.talravan.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

object TalraVanStubs {
    const val AUTH_PORT = 8099
    const val RELAY_PORT = 9010
    const val SOUND_LIBRARY_PORT = 9020
    const val TYPECAST_API_PORT = 9030
    /** The length of each character's speech in the stand-ins' Typecast audio. */
    const val TYPECAST_MS_PER_CHAR = 100
    const val LIBRARY_PAGE_SIZE = 10
    private var auth: HttpServer? = null
    private var relay: HttpServer? = null
    private var soundLibrary: HttpServer? = null
    private var typecastApi: HttpServer? = null
    private val typecastVoices = CopyOnWriteArrayList<JSONObject>()
    /** The newest release the update information names (latestVersion, versionCode, apkUrl, releaseNotes, forceUpdate); null, none. */
    @Volatile var latestRelease: JSONObject? = null
    /** Each league's hosts and cutoffs, by league code. */
    private val leagues = ConcurrentHashMap<String, JSONObject>()
    /** While set, the league path answers 503. */
    @Volatile var leagueDown = false
    /** The key the server hands out for the Typecast API; blank, it makes the audio itself. */
    @Volatile var typecastApiKey = ""
    /** The voice of each text the Typecast stand-ins read, in turn. */
    val typecastReads = CopyOnWriteArrayList<String>()
    private val librarySounds = CopyOnWriteArrayList<String>()
    private val logged = ConcurrentHashMap<String, AtomicInteger>()
    private class Stream(val uniqueId: String) {
        val outbox = LinkedBlockingQueue<String>()
    }
    private val streams = CopyOnWriteArrayList<Stream>()
    private val streamsOpened = ConcurrentHashMap<String, AtomicInteger>()
    private val sessions = ConcurrentHashMap.newKeySet<String>()
    private val disconnects = CopyOnWriteArrayList<String>()
    @Volatile private var gifts = JSONArray()
    private val sounds = ConcurrentHashMap<String, ByteArray>()
    private const val END = "\u0000end"

    /**
     * Starts the stand-ins once in this class loader. Robolectric may load this object again in
     * another one; the copy that starts last takes the ports over, so the tests that run talk to
     * the copy they hand events to.
     */
    @Synchronized
    fun start() {
        if (!serving(auth, AUTH_PORT)) auth = serve(AUTH_PORT) {
            createContext("/api/android/auth/check") { exchange ->
                val cid = query(exchange)["cid"].orEmpty()
                respond(exchange, """{"ok":false,"message":"${escape(refusal(cid))}"}""")
            }
            createContext("/api/android/log") { exchange ->
                val entry = jsonBody(exchange)
                logged.getOrPut(entry.getString("eventType")) { AtomicInteger() }.incrementAndGet()
                respond(exchange, """{"ok":true}""")
            }
            createContext("/api/android/typecast/voices") { exchange ->
                if (jsonBody(exchange).optString("code").isBlank()) return@createContext noCode(exchange)
                respond(exchange, JSONObject().put("voices", JSONArray(typecastVoices)).toString())
            }
            createContext("/api/android/app/update") { respond(it, (latestRelease ?: JSONObject()).toString()) }
            createContext("/api/android/league", ::leagueRanking)
            createContext("/api/android/typecast/tts") { exchange ->
                val request = jsonBody(exchange)
                when {
                    request.optString("code").isBlank() -> noCode(exchange)
                    typecastApiKey.isNotBlank() -> respond(exchange, JSONObject().put("ok", true).put("apiKey", typecastApiKey).toString())
                    else -> speech(request.optString("voiceId"), request.optString("text"))?.let {
                        respond(exchange, JSONObject().put("ok", true).put("audioBase64", Base64.getEncoder().encodeToString(it)).put("audioFormat", "wav").toString())
                    } ?: respond(exchange, """{"ok":false,"message":"없는 목소리입니다."}""")
                }
            }
        }
        if (!serving(typecastApi, TYPECAST_API_PORT)) typecastApi = serve(TYPECAST_API_PORT) {
            createContext("/v1/text-to-speech") { exchange ->
                val request = jsonBody(exchange)
                if (typecastApiKey.isBlank() || exchange.requestHeaders.getFirst("X-API-KEY") != typecastApiKey) {
                    return@createContext respond(exchange, """{"message":"Invalid API key"}""", 401)
                }
                speech(request.optString("voice_id"), request.optString("text"))?.let { respond(exchange, it, "audio/wav") }
                    ?: respond(exchange, """{"message":"Voice not found"}""", 404)
            }
        }
        if (!serving(relay, RELAY_PORT)) relay = serve(RELAY_PORT) {
            createContext("/api/juss/stream", ::relayStream)
            createContext("/api/juss/gifts") { respond(it, JSONObject().put("gifts", gifts).toString()) }
            createContext("/sounds/") { exchange ->
                val sound = sounds[exchange.requestURI.path.removePrefix("/sounds/")]
                if (sound == null) respond(exchange, """{"ok":false}""", 404) else respond(exchange, sound, "audio/wav")
            }
            createContext("/api/juss/disconnect") { exchange ->
                val uniqueId = query(exchange)["uniqueId"].orEmpty()
                if (!sessions.remove(uniqueId)) {
                    respond(exchange, """{"ok":false,"message":"@${escape(uniqueId)}: 연결 없음"}""", 404)
                } else {
                    disconnects += uniqueId
                    endJussStreams(uniqueId)
                    respond(exchange, """{"ok":true}""")
                }
            }
        }
        if (!serving(soundLibrary, SOUND_LIBRARY_PORT)) soundLibrary = serve(SOUND_LIBRARY_PORT) {
            createContext("/en/index/kr/") { libraryPage(it, librarySounds) }
            createContext("/en/search/") { exchange ->
                val name = query(exchange)["name"].orEmpty().trim()
                libraryPage(exchange, librarySounds.filter { it.contains(name, ignoreCase = true) })
            }
            createContext("/media/sounds/") { exchange ->
                val sound = sounds["library/" + exchange.requestURI.path.removePrefix("/media/sounds/")]
                if (sound == null) respond(exchange, "", 404) else respond(exchange, sound, "audio/wav")
            }
        }
    }

    /** One page of the found sounds, as the site writes a list; a page past the last one is 404. */
    private fun libraryPage(exchange: HttpExchange, found: List<String>) {
        val page = query(exchange)["page"]?.toIntOrNull() ?: 1
        val shown = found.drop((page - 1) * LIBRARY_PAGE_SIZE).take(LIBRARY_PAGE_SIZE)
        if (page > 1 && shown.isEmpty()) return respond(exchange, "", 404)
        val rows = shown.joinToString("\n") { name ->
            val id = "sound-${librarySounds.indexOf(name)}"
            """<div class="instant"><button class="small-button" onclick="play('/media/sounds/$id.wav', 'loader-$id', '$id')" """ +
                """type="button"></button><a href="/en/instant/$id/" class="instant-link link-secondary">${html(name)}</a></div>"""
        }
        respond(exchange, "<html><body><div id=\"instants_container\">\n$rows\n</div></body></html>".toByteArray(), "text/html; charset=utf-8")
    }

    private fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** A sound the library holds from now on (a silent WAV of that length), listed after the others. */
    fun addLibrarySound(name: String, millis: Int) {
        addSound("library/sound-${librarySounds.size}.wav", millis)
        librarySounds += name
    }

    /** The library holds no sounds. */
    fun clearLibrary() = librarySounds.clear()

    private fun serving(server: HttpServer?, port: Int) = server != null && System.getProperties()["talravan.stubs.$port"] === server

    private fun serve(port: Int, setUp: HttpServer.() -> Unit): HttpServer {
        val key = "talravan.stubs.$port"
        (System.getProperties()[key] as? HttpServer)?.stop(0)
        return HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            setUp()
            start()
            System.getProperties()[key] = this
        }
    }

    /** One SSE stream: "connected" first, then each event handed to the stand-in for its uniqueId. */
    private fun relayStream(exchange: HttpExchange) {
        val uniqueId = query(exchange)["uniqueId"].orEmpty()
        if (uniqueId.isBlank()) return respond(exchange, """{"ok":false,"message":"uniqueId가 없습니다."}""", 400)
        val stream = Stream(uniqueId)
        sessions += uniqueId
        stream.outbox += event("connected", JSONObject().put("uniqueId", uniqueId).toString())
        streams += stream
        streamsOpened.getOrPut(uniqueId) { AtomicInteger() }.incrementAndGet()
        exchange.responseHeaders.add("Content-Type", "text/event-stream; charset=utf-8")
        exchange.sendResponseHeaders(200, 0)
        try {
            exchange.responseBody.use { body ->
                while (true) {
                    // A comment line every second finds a client that has gone.
                    val next = stream.outbox.poll(1, TimeUnit.SECONDS) ?: ": keep-alive\n\n"
                    if (next == END) break
                    body.write(next.toByteArray())
                    body.flush()
                }
            }
        } catch (_: java.io.IOException) {
        } finally {
            streams -= stream
        }
    }

    private fun event(type: String, data: String) = "event: $type\n" + data.lines().joinToString("") { "data: $it\n" } + "\n"

    /** Relays one event to the open streams of uniqueId; returns how many it reached. */
    fun sendJussEvent(uniqueId: String, type: String, data: String): Int =
        streams.filter { it.uniqueId == uniqueId }.onEach { it.outbox += event(type, data) }.size

    /** Drops the open streams of uniqueId, as a relay whose connection broke. */
    fun endJussStreams(uniqueId: String) = streams.filter { it.uniqueId == uniqueId }.forEach { it.outbox += END }

    /** The gift list the relay gives from now on: objects with giftName, giftId, diamond, imageUrl. */
    fun setJussGifts(list: String) {
        gifts = JSONArray(list)
    }

    /** The rankings of the asked league on today's date: its hosts by score, highest first, numbered from 1. */
    private fun leagueRanking(exchange: HttpExchange) {
        if (leagueDown) return respond(exchange, """{"ok":false}""", 503)
        val code = query(exchange)["leagueCode"].orEmpty()
        val league = leagues[code] ?: JSONObject()
        val hosts = league.optJSONArray("hosts") ?: JSONArray()
        val ranks = (0 until hosts.length()).map { hosts.getJSONObject(it) }.sortedByDescending { it.optLong("score") }
            .mapIndexed { index, host -> JSONObject(host.toString()).put("rankNo", index + 1) }
        val answer = JSONObject().put("leagueCode", code).put("date", java.time.LocalDate.now().toString())
            .put("ranks", JSONArray(ranks)).put("cutoffs", league.optJSONArray("cutoffs") ?: JSONArray())
        respond(exchange, answer.toString())
    }

    /** The league's hosts (objects with nickname, uniqueId, score, isLive) and cutoffs (label, pieceCount, cutoffScore) from now on. */
    fun setLeague(code: String, hosts: String, cutoffs: String = "[]") {
        leagues[code] = JSONObject().put("hosts", JSONArray(hosts)).put("cutoffs", JSONArray(cutoffs))
    }

    /** No leagues held, and the league path up. */
    fun clearLeagues() {
        leagues.clear()
        leagueDown = false
    }

    /** A voice the Typecast stand-ins have from now on; with previewMillis, a preview of that length, served at /sounds/ on the relay's port. */
    fun addTypecastVoice(voiceId: String, name: String, language: String, gender: String, previewMillis: Int = 0) {
        val voice = JSONObject().put("voiceId", voiceId).put("name", name).put("language", language).put("gender", gender)
        if (previewMillis > 0) {
            addSound("typecast-preview-$voiceId.wav", previewMillis)
            voice.put("previewUrl", "http://127.0.0.1:$RELAY_PORT/sounds/typecast-preview-$voiceId.wav")
        }
        typecastVoices += voice
    }

    /** No Typecast voices, key or reads. */
    fun clearTypecast() {
        typecastVoices.clear()
        typecastApiKey = ""
        typecastReads.clear()
    }

    private fun noCode(exchange: HttpExchange) = respond(exchange, """{"ok":false,"message":"로그인 CODE가 없습니다."}""", 401)

    /** The text read with a voice the stand-ins have: a silent WAV of TYPECAST_MS_PER_CHAR per character; null for another voice. */
    private fun speech(voiceId: String, text: String): ByteArray? {
        if (typecastVoices.none { it.getString("voiceId") == voiceId }) return null
        typecastReads += voiceId
        return wav(text.length * TYPECAST_MS_PER_CHAR)
    }

    /** Serves a silent WAV of that length at /sounds/name. */
    fun addSound(name: String, millis: Int) {
        sounds[name] = wav(millis)
    }

    /** A silent WAV (8 kHz, 8-bit mono) of that length. */
    fun wav(millis: Int): ByteArray {
        val samples = millis * 8
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples)
        return header.array() + ByteArray(samples) { 0x80.toByte() }
    }

    fun jussStreamsOpened(uniqueId: String): Int = streamsOpened[uniqueId]?.get() ?: 0

    fun jussDisconnects(uniqueId: String): Int = disconnects.count { it == uniqueId }

    /** How many log entries of this event type the log endpoint has received. */
    fun loggedCount(eventType: String): Int = logged[eventType]?.get() ?: 0

    /** The licence server's answer: never a valid subscription. */
    fun refusal(cid: String): String =
        if (cid.isBlank()) "ID가 없습니다." else "@$cid: 유효한 구독이 없습니다."

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun jsonBody(exchange: HttpExchange) = JSONObject(exchange.requestBody.readBytes().decodeToString())

    private fun respond(exchange: HttpExchange, body: String, status: Int = 200) =
        respond(exchange, body.toByteArray(), "application/json; charset=utf-8", status)

    private fun respond(exchange: HttpExchange, bytes: ByteArray, type: String, status: Int = 200) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun escape(text: String): String = text.replace("\\", "\\\\").replace("\"", "\\\"")
}
