/*
 * A foreground service that holds the connection to the relay's server-sent event stream and turns
 * its events into runtime state, spoken chat and queued gift sounds. Screens reach it only through
 * start and startPlayRule, whose intents onStartCommand dispatches. Data flows connect →
 * openStream → readEvents → handleStreamEvent → onLiveEvent or onGift, and matched gift rules go
 * into giftQueue, which playQueue plays one at a time through playGiftRule. LiveRuntime's state is
 * updated from the main thread and from IO coroutines alike. disconnect asks the relay to end only
 * the streams that openStream recorded as opened.
 */
package com.talravan.mobile.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.talravan.mobile.BuildConfig
import com.talravan.mobile.JsonArrayParser
import com.talravan.mobile.R
import com.talravan.mobile.TypecastVoiceInfo
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftCatalogItem
import com.talravan.mobile.data.GiftRule
import com.talravan.mobile.data.LiveEvent
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.effectiveRuleDisplayName
import com.talravan.mobile.friendlySoundName
import com.talravan.mobile.util.AndroidRemoteLogger
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSource
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's engine: a foreground service that the screens reach through start and startPlayRule.
 */
class LiveForegroundService : Service() {
    /**
     * Assigned first thing in onCreate; any use before onCreate runs throws.
     */
    internal lateinit var repo: SettingsRepository
    /**
     * The service's working copy of the settings, seeded in onCreate from the repository and
     * reassigned by connect; the gift, chat and TTS paths read their rules and thresholds from it.
     */
    internal var settings: AppSettings = AppSettings()
    /**
     * The sound now playing: playGiftRule's finally releases it and sets it back to null, and
     * togglePlayback does nothing while it is null.
     */
    internal var player: MediaPlayer? = null
    /**
     * Volatile because onStartCommand flips it on the main thread while playGiftRule resets it on
     * an IO thread.
     */
    @Volatile internal var playbackPaused = false
    @Volatile internal var timerPaused = false
    /**
     * A deque so that playRuleNow can push a test rule to the front while gifts and roulette
     * results join at the tail; playQueue takes from the front.
     */
    internal val giftQueue = ConcurrentLinkedDeque<GiftRule>()
    /**
     * Filled by onLiveEvent for qualifying chats and by spinRoulette for spoken results;
     * CLEAR_QUEUE empties it.
     */
    internal val chatTtsQueue = LinkedBlockingQueue<LiveEvent.Chat>()
    internal var tts: TextToSpeech? = null
    /**
     * Stays false until the engine's init callback reports SUCCESS; until then applyTtsSettings
     * returns without touching the engine.
     */
    @Volatile internal var ttsReady = false
    /** What each chat is spoken with beside the engine's settings: its volume. */
    @Volatile internal var ttsParams = Bundle()
    /** The server's Typecast voices, loaded once for the random voice. */
    internal var typecastVoices: List<TypecastVoiceInfo> = emptyList()
    /**
     * Used for the short requests (gift list, disconnect, sound download), each bounded by a 10 s
     * connect and a 30 s read timeout.
     */
    internal val controlClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * While true, updateFloatingOverlay removes the floating window whatever the other settings
     * say.
     */
    internal var overlayManuallyHidden = false
    internal var floatingOverlay: FloatingOverlay? = null
    /**
     * Reset to 0 by each connect. Only a stream that opened and then dropped counts; with a limit
     * of 3, a connect makes at most 4 streams, the first plus 3 reopenings.
     */
    internal var reconnectAttemptCount = 0
    internal val maxReconnectAttempts = 3
    internal var rouletteOverlayView: View? = null
    internal var rouletteWheelView: RouletteWheelView? = null
    internal var rouletteOverlayTitleText: TextView? = null
    internal var rouletteOverlaySelectedText: TextView? = null
    internal var rouletteOverlayItemsText: TextView? = null
    /**
     * Lazy, so the main-thread handler exists only once something posts to it or onDestroy clears
     * it.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * SupervisorJob keeps one failing coroutine from cancelling its siblings, such as the queue
     * player or the settings collector; onDestroy cancels them all.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A read timeout of 0 disables it, so a stream that stays silent between events is not
     * dropped; the builder starts from controlClient's configuration.
     */
    private val streamClient by lazy { controlClient.newBuilder().readTimeout(0, TimeUnit.SECONDS).build() }
    private var connectJob: Job? = null
    /**
     * Volatile because openStream sets it on an IO thread while disconnect and onDestroy cancel it
     * from the main thread; cancelling is what unblocks the blocking read.
     */
    @Volatile private var streamCall: Call? = null
    /** Streams the relay opened (base URL to uniqueId): its side of them runs until it is asked to end. */
    private val openedStreams = mutableSetOf<Pair<String, String>>()
    /**
     * Conflated: several trySend calls before playQueue receives collapse into one wake-up, which
     * loses nothing because playQueue drains the deque before it waits again.
     */
    private val queueSignal = Channel<Unit>(Channel.CONFLATED)
    /**
     * The coroutine playing the current rule; playRuleNow and disconnect cancel it to cut the
     * current sound short.
     */
    @Volatile private var currentItem: Job? = null
    @Volatile private var timerJob: Job? = null
    /**
     * Key and arrival time of the last accepted gift, used by onGift's duplicate check; the time
     * moves only when a gift is accepted.
     */
    private var lastGiftKey = ""
    private var lastGiftAt = 0L
    /** One spin at a time: the next waits until the overlay of the last is gone. */
    private val rouletteLock = Mutex()

    class TypecastAudioResult(val bytes: ByteArray, val audioUrl: String, val audioFormat: String)

    /**
     * Returns null, so nothing can bind to the service; every request arrives as a start intent.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Must come first: settings, remoteLog and connect all go through repo.
        repo = SettingsRepository.get(this)
        settings = repo.settings.value
        val manager = getSystemService(NotificationManager::class.java)
        // The channel has to exist before startForeground posts a notification on it. Creating it
        // again with the same ID on a later onCreate does not fail.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "TalraVan LIVE", NotificationManager.IMPORTANCE_LOW))
        // startForegroundService requires startForeground soon afterwards, so it is called here
        // before any work is launched.
        startForeground(NOTIFICATION_ID, buildNotification("대기 중"))
        // The collector receives a mutable holder seeded with the settings just read, plus the
        // service itself.
        scope.launch { repo.settings.collect(SettingsCollector(Ref.ObjectRef<AppSettings>().apply { element = settings }, this@LiveForegroundService)) }
        scope.launch { LiveRuntime.state.collect(RuntimeStateCollector(this@LiveForegroundService)) }
        // The queue player runs for the service's whole life and waits on queueSignal while
        // giftQueue is empty.
        scope.launch { playQueue() }
        // The engine starts asynchronously, and the callback runs once it is ready. A status other
        // than SUCCESS leaves ttsReady false, so the settings are never applied.
        tts = TextToSpeech(this) { status ->
            ttsReady = status == TextToSpeech.SUCCESS
            applyTtsSettings()
        }
        scope.launch { readChatsAloud() }
    }

    /**
     * A null intent or an unknown action falls through the when and does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_CONNECT -> connect()
            ACTION_DISCONNECT -> disconnect("연결 종료")
            // Empties both queues and resets the queue state, but the rule already playing goes
            // on, because currentItem is not cancelled here.
            ACTION_CLEAR_QUEUE -> {
                giftQueue.clear()
                chatTtsQueue.clear()
                LiveRuntime.update(ClearQueueUpdate)
            }
            ACTION_REFRESH_OVERLAY -> FloatingOverlayRefresh(this)()
            ACTION_TOGGLE_PLAYBACK -> togglePlayback()
            // Ignored while no gift timer is running, so a pause cannot be set ahead of time.
            ACTION_TOGGLE_TIMER -> if (timerJob?.isActive == true) {
                timerPaused = !timerPaused
                LiveRuntime.update { it.copy(timerPaused = timerPaused) }
            }
            ACTION_MANUAL_ROULETTE -> scope.launch { spinRoulette(showOverlay = true) }
            // Missing extras become "", and with both blank playRuleNow matches only a rule whose
            // own giftName is empty, because a blank giftId never matches.
            ACTION_PLAY_RULE -> playRuleNow(intent.getStringExtra(EXTRA_GIFT_ID).orEmpty(), intent.getStringExtra(EXTRA_GIFT_NAME).orEmpty())
            // The service leaves the foreground and stops only after disconnect has sent its
            // requests to the relay; the block runs on the main thread.
            ACTION_EXIT -> disconnect("앱 종료") {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // NOT_STICKY: if the system kills the service, it is not restarted until a screen sends a
        // new intent.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope does not unblock a blocking OkHttp read, so the stream call is also
        // cancelled on the next line.
        scope.cancel()
        streamCall?.cancel()
        // Drops overlay updates still posted to the main thread so that none runs against windows
        // removed just below.
        mainHandler.removeCallbacksAndMessages(null)
        removeRouletteOverlay()
        removeFloatingOverlay()
        tts?.shutdown()
        // Wrapped so that a throw from release cannot skip super.onDestroy.
        runCatching { player?.release() }
        player = null
        super.onDestroy()
    }

    /** Opens the relay's event stream for settings.uniqueId; a dropped stream is opened again while attempts remain. */
    private fun connect() {
        // The screens save the settings just before they send CONNECT.
        settings = repo.settings.value
        // Normalises the id: " @alice " becomes "alice".
        val uniqueId = settings.uniqueId.trim().removePrefix("@")
        if (uniqueId.isBlank()) return LiveRuntime.update(ConnectPromptUpdate)
        // Only one connect loop runs at a time; a second CONNECT while one is active just reports
        // that it is busy.
        if (connectJob?.isActive == true) return LiveRuntime.update(ConnectBusyUpdate)
        val baseUrl = settings.serverUrl.trim().trimEnd('/')
        reconnectAttemptCount = 0
        // The loop ends when openStream returns null (the stream never opened, or disconnect
        // cancelled it). A returned reason means an opened stream dropped and may be opened again.
        connectJob = scope.launch {
            while (true) {
                val reason = openStream(uniqueId, baseUrl) ?: return@launch
                JussSseDisconnectedAction(this@LiveForegroundService).run()
                remoteLog("ANDROID_JUSS_DISCONNECTED", reason, AndroidRemoteLogger.detailOf("uniqueId" to uniqueId))
                // Checked after every drop, so turning autoReconnect off while connected stops the
                // next retry.
                if (!settings.autoReconnect || reconnectAttemptCount >= maxReconnectAttempts) return@launch
                reconnectAttemptCount++
                LiveRuntime.update(ReconnectWaitState(reason, this@LiveForegroundService))
                // disconnect cancels connectJob, which interrupts this wait and prevents a reopen.
                delay(RECONNECT_DELAY_MS)
            }
        }
    }

    /** Reads the stream until it ends; returns why it dropped, or null when it failed to open or was closed here. */
    private fun openStream(uniqueId: String, baseUrl: String): String? {
        // Form encoding: "a b" is sent as "a+b".
        val url = "$baseUrl/api/juss/stream?uniqueId=${URLEncoder.encode(uniqueId, "UTF-8")}"
        LiveRuntime.update { it.copy(connecting = true, running = true, lastEvent = "JUSS/SSE 연결 중: @$uniqueId") }
        updateNotification("@$uniqueId 연결 중")
        val call = streamClient.newCall(
            Request.Builder().url(url).header("Accept", "text/event-stream").header("User-Agent", mobileUserAgent()).build()
        )
        // Stored before execute so that disconnect can cancel the call while it is still waiting
        // for the response headers.
        streamCall = call
        val response = try {
            call.execute().also {
                // A non-2xx reply is turned into an IOException carrying up to 200 characters of
                // its body, so it takes the same failure path as a network error.
                if (!it.isSuccessful) {
                    val body = it.body?.string().orEmpty()
                    it.close()
                    throw IOException("HTTP ${it.code}: ${eventPreview(body, 200)}")
                }
            }
        } catch (error: IOException) {
            // A call cancelled by disconnect or onDestroy returns quietly, without reporting a
            // failure.
            if (call.isCanceled()) return null
            val message = "$url: ${error.message ?: error.javaClass.simpleName}"
            JussSseFailureAction(this, listOf(message)).run()
            remoteLog("ANDROID_JUSS_CONNECT_FAIL", message)
            return null
        }
        // Recorded only once the stream has opened, and the entry stays until disconnect takes the
        // set; a Set keeps one entry per base URL and id across reconnects.
        synchronized(openedStreams) { openedStreams += baseUrl to uniqueId }
        JussSseConnectedAction(this, uniqueId, baseUrl).run()
        LiveRuntime.update(JussSseConnectedState(uniqueId, baseUrl))
        remoteLog("ANDROID_JUSS_CONNECTED", "@$uniqueId", AndroidRemoteLogger.detailOf("serverUrl" to baseUrl))
        // The catalog is fetched in a separate coroutine so that reading events starts without
        // waiting for it.
        scope.launch { refreshGiftCatalog(baseUrl, uniqueId) }
        val reason = try {
            // readEvents returns at end of stream, which gives the plain drop reason; use closes
            // the response on either path.
            response.use { readEvents(it.body!!.source()) }
            "JUSS 연결 끊김"
        } catch (error: IOException) {
            "JUSS 연결 끊김: ${error.message}"
        }
        // A stream cancelled here ends without a reason, so connect's loop stops instead of
        // reconnecting.
        return if (call.isCanceled()) null else reason
    }

    /** Server-sent events: "event:" names the type, "data:" lines carry the JSON, a blank line ends each event. */
    private fun readEvents(source: BufferedSource) {
        var type = "message"
        val data = StringBuilder()
        while (true) {
            val line = source.readUtf8Line() ?: return
            when {
                line.isEmpty() -> {
                    // A blank line with no data only resets the type, so an event line alone
                    // dispatches nothing.
                    if (data.isNotEmpty()) handleStreamEvent(type, data.toString())
                    type = "message"
                    data.clear()
                }
                line.startsWith("event:") -> type = line.substringAfter(':').trim()
                // Only one leading space is removed: "data:  x" gives " x". Several data lines are
                // joined with "\n".
                line.startsWith("data:") -> data.append(if (data.isEmpty()) "" else "\n").append(line.substringAfter(':').removePrefix(" "))
            }
        }
    }

    /**
     * Malformed JSON drops the event and logs at most 300 characters of it.
     */
    private fun handleStreamEvent(type: String, data: String) {
        val json = try {
            JSONObject(data)
        } catch (error: JSONException) {
            LiveRuntime.update(SsePayloadErrorStateUpdate(error))
            remoteLog("ANDROID_SSE_PARSE_FAIL", type, AndroidRemoteLogger.detailOf("data" to eventPreview(data, 300)))
            return
        }
        try {
            // The optX reads default missing fields (repeatCount to 1, numbers to 0, strings to
            // ""), but getString makes a chat without "comment" or a gift without "giftName"
            // throw, which the catch below reports.
            when (type) {
                "connected" -> LiveRuntime.update(json.optString("message").let { if (it.isBlank()) MessageConnectedUpdate else ConnectedStatusUpdate(it) })
                "status" -> onLiveEvent(LiveEvent.Status(json.optString("message")))
                "error" -> onLiveEvent(LiveEvent.Error(json.optString("message")))
                "chat" -> onLiveEvent(
                    LiveEvent.Chat(json.optString("nickname"), json.optString("uniqueId"), json.getString("comment"), json.optInt("teamLevel"))
                )
                "gift" -> onLiveEvent(
                    LiveEvent.Gift(
                        json.optString("nickname"), json.optString("uniqueId"), json.getString("giftName"), json.optInt("repeatCount", 1),
                        json.optInt("diamond"), json.optString("giftId"), json.optString("imageUrl"),
                    )
                )
                "league" -> LiveRuntime.update(
                    LeagueCutoffUpdate(
                        json.optString("display"), json.optString("leagueMarkUrl"), json.optString("leagueLabel"), json.optString("starImageUrl"),
                        json.optString("fragmentText"), json.optString("coinImageUrl"), json.optString("neededText"), json.optString("rankText"),
                        json.optString("hostRevenueText"), json.optString("hostRevenueDisplayText"), json.optString("hostRevenueIconUrl"),
                        json.optString("filledFragmentImageUrl"), json.optString("emptyFragmentImageUrl"), json.optInt("currentStarCount"),
                        json.optInt("totalStarCount"), json.optString("hostNickname"), json.optString("hostAvatarUrl"), this,
                        json.optLong("updatedAt", System.currentTimeMillis()),
                    )
                )
                "disconnected", "streamEnd" -> LiveRuntime.update(MessageTypeStatusUpdate(type))
                else -> LiveRuntime.update(EventStateUpdate(type))
            }
        } catch (error: JSONException) {
            // A single bad event is reported and skipped; the stream keeps being read.
            LiveRuntime.update(MessageParseFailedUpdate(error))
            remoteLog("ANDROID_EVENT_PARSE_FAIL", type, AndroidRemoteLogger.detailOf("data" to eventPreview(data, 300)))
        }
    }

    /**
     * Status and error events only update the runtime state; chats and gifts do more work.
     */
    private fun onLiveEvent(event: LiveEvent) {
        when (event) {
            is LiveEvent.Status -> LiveRuntime.update(MessageStatusUpdate(event.message))
            is LiveEvent.Error -> LiveRuntime.update(ErrorStateUpdate(event.message))
            is LiveEvent.Chat -> {
                // Shown under the nickname, or under the uniqueId when the nickname is blank, and
                // stamped with the local clock time.
                LiveRuntime.update(AppendChatUpdate(event.nickname.ifBlank { event.uniqueId }, event.comment, formatClock(System.currentTimeMillis())))
                // Spoken only when TTS is on and the level meets the threshold: with a minimum of
                // 5, teamLevel 3 is shown but not read. A missing teamLevel is 0, so only a
                // threshold of 0 lets such chats through.
                if (settings.ttsEnabled && event.teamLevel >= settings.chatTtsMinTeamLevel) chatTtsQueue.add(event)
            }
            is LiveEvent.Gift -> onGift(event)
        }
    }

    /**
     * Counts a gift and queues its enabled rule once per gift sent (a roulette trigger spins instead); the same event
     * again within a moment is a duplicate.
     */
    private fun onGift(gift: LiveEvent.Gift) {
        // A repeatCount of 0 or less counts as one gift.
        val count = gift.repeatCount.coerceAtLeast(1)
        // For example, user "u1", blank giftId, "Rose" and count 5 give "u1|rose|5", so a combo
        // with a different count is not a duplicate.
        val key = "${gift.uniqueId}|${gift.giftId.ifBlank { gift.giftName.lowercase() }}|$count"
        val now = System.currentTimeMillis()
        // With the first gift at t=1000, the same key at 3500 is dropped and at 4000 is accepted
        // (4000-1000 is not below 3000). Dropped events do not move lastGiftAt.
        if (key == lastGiftKey && now - lastGiftAt < DUPLICATE_GIFT_WINDOW_MS) {
            return LiveRuntime.update(DuplicateGiftIgnoredUpdate(gift.giftName, count, gift.giftId))
        }
        lastGiftKey = key
        lastGiftAt = now
        // The first enabled rule in list order that matches wins; later matches are ignored.
        val rule = settings.giftRules.firstOrNull { it.enabled && it.matches(gift.giftId, gift.giftName) }
        // A count of 3 queues three copies of the rule, or launches three spins that take
        // rouletteLock one after another.
        if (rule != null) repeat(count) { if (rule.rouletteTrigger) scope.launch { spinRoulette(rule.rouletteShowOverlay) } else giftQueue.add(rule) }
        // With diamond 10 and count 3, coins rise by 30, gifts by 3 and events by 1, whether or
        // not a rule matched.
        LiveRuntime.update {
            it.copy(
                totalGiftEvents = it.totalGiftEvents + 1,
                totalGifts = it.totalGifts + count,
                totalGiftCoins = it.totalGiftCoins + gift.diamond * count,
                queueSize = giftQueue.size,
                remainingQueueCount = giftQueue.size,
                lastEvent = "선물: ${gift.nickname.ifBlank { gift.uniqueId }} · ${gift.giftName} x$count" + if (rule == null) " (규칙 없음)" else "",
            )
        }
        // Wakes playQueue only when something may have been queued; each spin sends its own
        // signal.
        if (rule != null) queueSignal.trySend(Unit)
    }

    /** A rule is a gift's by its giftId, or by its name ignoring case, as the Gift tab's actions match rules. */
    private fun GiftRule.matches(giftId: String, giftName: String): Boolean =
        (giftId.isNotBlank() && this.giftId == giftId) || this.giftName.equals(giftName, ignoreCase = true)

    /** Plays the queued rules one after another for as long as the service runs. */
    private suspend fun playQueue() {
        while (true) {
            // With the queue empty, it suspends on the signal and then continues, so the deque is
            // polled again before anything plays.
            val rule = giftQueue.poll() ?: run { queueSignal.receive(); null } ?: continue
            // Launched on the service scope rather than as a child of this coroutine, so
            // cancelling currentItem stops only the rule and never the queue loop.
            val item = scope.launch { playGiftRule(rule) }
            currentItem = item
            // Waiting here makes rules play strictly one after another.
            item.join()
            // Runs whether the rule finished or was cancelled, so the state never keeps pointing
            // at a finished item.
            LiveRuntime.update(SkipCurrentReset)
            LiveRuntime.update(GiftQueueStateUpdate(this))
        }
    }

    /** One rule: its sound, with its gift timer running beside it; done when both are. */
    private suspend fun playGiftRule(rule: GiftRule): Unit = coroutineScope {
        // The same label appears as the queue label, as the timer label when there is a timer, and
        // in lastEvent.
        val label = effectiveRuleDisplayName(rule)
        LiveRuntime.update {
            it.copy(
                currentQueueLabel = label,
                currentSoundName = rule.soundTitle.ifBlank { friendlySoundName(rule.soundUri) },
                currentPlaying = true,
                audioPlaying = true,
                queueSize = giftQueue.size,
                remainingQueueCount = giftQueue.size,
                timerLabel = if (rule.timerSeconds > 0) label else "",
                lastEvent = "재생: $label",
            )
        }
        // Launched as a child of this coroutineScope, so playGiftRule returns only after both
        // sound and timer end, and cancelling the item cancels the timer too.
        if (rule.timerSeconds > 0) timerJob = launch { runGiftTimer(rule.timerSeconds) }
        try {
            val uri = resolvePlayableSoundUri(rule.soundUri)
            when {
                // The two when branches give three outcomes: a playable address plays; a missing
                // one for a non-http sound is reported here; a missing http one was already
                // reported by its download.
                uri != null -> playUriLoop(uri, rule.soundUri)
                // A failed download has reported itself.
                !rule.soundUri.trim().startsWith("http", ignoreCase = true) -> LiveRuntime.update(PlayableUriMissingState)
            }
        } finally {
            // The finally also runs on cancellation (playRuleNow, disconnect), so the player is
            // always released and the played count always rises.
            runCatching { player?.release() }
            player = null
            playbackPaused = false
            LiveRuntime.update { it.copy(audioPlaying = false, audioPlayedCount = it.audioPlayedCount + 1) }
        }
    }

    /** Counts the gift timer down a second at a time; TOGGLE_TIMER holds it. */
    private suspend fun runGiftTimer(seconds: Int) {
        // Clears a pause left over from the previous rule so that the new countdown starts
        // running.
        timerPaused = false
        // Handed to each tick update as a holder, so the update sees the current remaining count.
        val remain = Ref.IntRef().apply { element = seconds }
        LiveRuntime.update { it.copy(timerTotalSec = seconds) }
        try {
            // For 3 seconds the ticks show 3, 2 and 1, a second apart. While paused each second
            // passes without counting down, so the same value repeats.
            while (remain.element > 0) {
                LiveRuntime.update(GiftTimerTickState(remain, this))
                delay(1000)
                if (!timerPaused) remain.element--
            }
        } finally {
            // Runs on cancellation too, so the next rule never inherits a paused timer or a stale
            // countdown.
            timerPaused = false
            LiveRuntime.update(GiftTimerResetState)
        }
    }

    private fun togglePlayback() {
        // With no player there is nothing to toggle and the state is left alone.
        val current = player ?: return
        // The flag and the state flip only if start or pause did not throw, so the icon keeps
        // following the real player.
        runCatching { if (playbackPaused) current.start() else current.pause() }.onSuccess {
            playbackPaused = !playbackPaused
            LiveRuntime.update { it.copy(playerPaused = playbackPaused) }
        }
    }

    /** The Gift tab's test: the rule plays now, ahead of the queue and in place of what is playing. */
    private fun playRuleNow(giftId: String, giftName: String) {
        // Reads the repository directly, not the service's copy, so a rule the Gift tab just saved
        // is found. The enabled flag is not checked here.
        val rule = repo.settings.value.giftRules.firstOrNull { it.matches(giftId, giftName) } ?: return
        // Put at the front, then the current item is cancelled, so playQueue's next poll takes
        // this rule. The signal wakes playQueue if it was waiting on an empty queue.
        giftQueue.addFirst(rule)
        currentItem?.cancel()
        queueSignal.trySend(Unit)
    }

    /**
     * Draws one of the enabled roulette items and queues it after what is there. With the overlay allowed, the wheel
     * spins to it over other apps first and the result stays up a moment.
     */
    private suspend fun spinRoulette(showOverlay: Boolean) = rouletteLock.withLock {
        // Read now, like PLAY_RULE's rules: the Gift tab may have just saved them.
        val current = repo.settings.value
        // Only rules that are both enabled and marked as roulette items take part.
        val items = current.giftRules.filter { it.enabled && it.rouletteItem }
        if (items.isEmpty()) return@withLock LiveRuntime.update { it.copy(status = "휠룰렛 항목 없음", lastEvent = "휠룰렛 항목이 없습니다: 선물 탭에서 룰렛 항목을 켜 주세요.") }
        val names = items.map(::effectiveRuleDisplayName)
        // Each item has an equal chance: with 4 items, each has 1 in 4.
        val selectedIndex = Random.nextInt(items.size)
        // The wheel shows only when the caller asked for it, the setting allows it and the
        // draw-over-other-apps permission is granted; otherwise the draw is silent.
        val overlay = showOverlay && current.rouletteOverlayEnabled && Settings.canDrawOverlays(this)
        if (overlay) {
            runOnMain { showRouletteOverlay(names) }
            // Five full turns less the angle to the middle of the chosen segment. With 4 items and
            // index 1: 1800 - 1.5 × 90 = 1665 degrees.
            val target = 360f * ROULETTE_TURNS - (selectedIndex + 0.5f) * 360f / items.size
            for (frame in 1 until ROULETTE_FRAMES) {
                // Eases out: fast at first, slowing onto the result.
                val rest = 1f - frame.toFloat() / ROULETTE_FRAMES
                // Cubic ease-out over frames 1 to 39: at frame 20, rest is 0.5, so the wheel is at
                // 1 - 0.125 = 87.5% of the target. The whole spin takes about 39 × 60 ms ≈ 2.3 s.
                val rotation = target * (1f - rest * rest * rest)
                // The highlighted item is worked out from the angle of each frame, so it changes
                // as the wheel passes segments.
                val spin = RouletteSpinState(this, rotation, RouletteWheelView.indexAt(rotation, items.size), items.size)
                runOnMain(spin::run)
                delay(ROULETTE_FRAME_MS)
            }
            // The final frame sets the exact target and the drawn index.
            val result = RouletteResultState(this, target, selectedIndex, names[selectedIndex])
            runOnMain(result::run)
        }
        // Added at the tail, so the result plays after everything already queued.
        giftQueue.add(items[selectedIndex])
        // Goes straight into the TTS queue with team level 0, skipping the ttsEnabled and
        // team-level checks that chats go through in onLiveEvent.
        if (current.rouletteReadEnabled) chatTtsQueue.add(LiveEvent.Chat("휠룰렛", "", "휠룰렛 결과 ${names[selectedIndex]}", 0))
        LiveRuntime.update {
            // RouletteSelectionState is applied first, and the copy then sets the result, the
            // queue sizes and lastEvent on top of it.
            RouletteSelectionState(names[selectedIndex])(it).copy(
                rouletteResult = names[selectedIndex],
                queueSize = giftQueue.size,
                remainingQueueCount = giftQueue.size,
                lastEvent = "휠룰렛 선택: ${names[selectedIndex]}",
            )
        }
        queueSignal.trySend(Unit)
        if (overlay) {
            // The lock is still held while the result stays up, so the next spin waits until this
            // overlay is removed.
            delay(ROULETTE_RESULT_MS)
            runOnMain(RouletteRemoveAction(this)::run)
        }
    }

    /** Merges the relay's gift list into settings.giftCatalog (a gift the list gives again is replaced) and sorts it. */
    private fun refreshGiftCatalog(baseUrl: String, uniqueId: String) {
        // Runs on an IO thread; any exception from the request or the parsing is logged and leaves
        // the catalog as it was.
        val request = Request.Builder()
            .url("$baseUrl/api/juss/gifts?uniqueId=${URLEncoder.encode(uniqueId, "UTF-8")}")
            .header("User-Agent", mobileUserAgent())
            .build()
        val gifts = try {
            controlClient.newCall(request).execute().use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                JsonArrayParser.parse(it.body!!.string())
            }
        } catch (error: Exception) {
            return remoteLog("ANDROID_GIFT_LIST_FAIL", error.message ?: error.javaClass.simpleName)
        }
        // Entries that are not objects, that fromJson returns null for, or that have a blank name
        // are dropped.
        val fetched = (0 until gifts.length()).mapNotNull { gifts.optJSONObject(it)?.let(GiftCatalogItem::fromJson) }.filter { it.giftName.isNotBlank() }
        val current = repo.settings.value
        // Keyed by giftId, or by the lowercased name when the id is blank. Fetched entries come
        // after the stored ones, so for the same key the fetched entry replaces the stored one: a
        // stored "Rose" and a fetched "rose", both without an id, become one entry.
        val merged = (current.giftCatalog + fetched).associateBy { it.giftId.ifBlank { it.giftName.lowercase() } }.values
            .sortedWith(GiftNameThenByComparator(DiamondThenByComparator(DiamondPositiveFirstComparator())))
        // The repository is written only when the merged list differs, so an unchanged catalog
        // causes no settings write.
        if (merged != current.giftCatalog) repo.update(current.copy(giftCatalog = merged))
        LiveRuntime.update(MergedCatalogStateUpdate(merged, "@$uniqueId"))
    }

    /** Closes the stream, resets the state and asks the relay to end its side; then runs [then] on the main thread. */
    private fun disconnect(reason: String, then: (() -> Unit)? = null) {
        // The loop is cancelled before the call, so the drop this causes cannot start a reconnect.
        connectJob?.cancel()
        connectJob = null
        streamCall?.cancel()
        // Takes the set and clears it under the same lock, so each opened stream is asked to end
        // only once.
        val targets = synchronized(openedStreams) { openedStreams.toList().also { openedStreams.clear() } }
        giftQueue.clear()
        currentItem?.cancel()
        // The local state is reset at once, before any network request, and shows the reason.
        LiveRuntime.update { ShutdownStateReset(reason)(it).copy(connecting = false) }
        updateNotification(reason)
        remoteLog("ANDROID_JUSS_DISCONNECT", reason, AndroidRemoteLogger.detailOf("targets" to targets.size))
        // The relay requests run one after another off the main thread, each as a POST with an
        // empty body.
        scope.launch {
            if (targets.isEmpty()) {
                LiveRuntime.update(JussDisconnectClearState)
            } else {
                val successCount = Ref.IntRef()
                val failMessages = mutableListOf<String>()
                targets.forEach { (baseUrl, uniqueId) ->
                    val request = Request.Builder()
                        .url("$baseUrl/api/juss/disconnect?uniqueId=${URLEncoder.encode(uniqueId, "UTF-8")}")
                        .post(ByteArray(0).toRequestBody())
                        .header("User-Agent", mobileUserAgent())
                        .build()
                    try {
                        controlClient.newCall(request).execute().use {
                            // A non-2xx reply adds a message with up to 200 characters of its body
                            // instead of counting as a success.
                            if (it.isSuccessful) successCount.element++ else failMessages += "@$uniqueId HTTP ${it.code}: ${eventPreview(it.body?.string().orEmpty(), 200)}"
                        }
                    } catch (error: IOException) {
                        failMessages += "@$uniqueId: ${error.message}"
                    }
                }
                LiveRuntime.update(JussDisconnectResultState(successCount, failMessages))
            }
            // Runs after every target has been tried, whatever their results, and on the main
            // thread because it stops the service.
            then?.let { runOnMain(it) }
        }
    }

    /**
     * Ongoing, so the user cannot swipe it away while the service runs.
     */
    private fun buildNotification(text: String): Notification =
        Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.talravan_app_icon)
            .setContentTitle("TalraVan Mobile")
            .setContentText(text)
            .setOngoing(true)
            .build()

    /**
     * Posting again under NOTIFICATION_ID replaces the foreground notification instead of adding a
     * new one.
     */
    internal fun updateNotification(text: String) {
        getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, buildNotification(text))
    }

    internal fun runOnMain(block: () -> Unit) {
        // Runs the block at once when already on the main thread; otherwise it is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    internal fun mobileUserAgent(): String =
        "TalraVanMobile/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    internal fun remoteLog(eventType: String, message: String, detail: JSONObject? = null) {
        // Logs under loginId, or under uniqueId when loginId is blank.
        AndroidRemoteLogger.log(this, eventType, settings.loginId.ifBlank { settings.uniqueId }, message, detail)
    }

    /** Text on one line, cut to max characters. */
    internal fun eventPreview(text: String, max: Int): String = AndroidRemoteLogger.safeBodyPreview(text, max)

    /**
     * A new formatter on each call, since SimpleDateFormat must not be shared between threads;
     * 14:05:09 in the afternoon gives "14:05:09".
     */
    internal fun formatClock(epochMs: Long): String = SimpleDateFormat("HH:mm:ss", Locale.KOREA).format(Date(epochMs))

    /** The chat voice's rate, language, voice and volume from the settings, once the engine is ready. */
    internal fun applyTtsSettings() {
        // Does nothing before the engine is ready; the init callback calls this again once it is.
        val engine = tts?.takeIf { ttsReady } ?: return
        engine.setSpeechRate(settings.ttsRate)
        // The setting is a language tag such as "ko-KR".
        engine.setLanguage(Locale.forLanguageTag(settings.ttsLanguage))
        // The voice is changed only when a voice with exactly that name exists; otherwise the
        // engine keeps its current one.
        engine.voices?.firstOrNull { it.name == settings.ttsVoiceName }?.let { engine.voice = it }
        // A new Bundle replaces the old one whole, so readers of the volatile field never see a
        // half-filled bundle.
        ttsParams = Bundle().apply { putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, settings.ttsVolume) }
    }

    /**
     * Shows the floating window while logged in with floating on and the panel or host info, the permission is there and the
     * user didn't hide it; [forceReposition] puts it back in its place.
     */
    internal fun updateFloatingOverlay(forceReposition: Boolean) {
        // All five conditions must hold. With both the panel and host info turned off, the window
        // is removed even if floating is enabled.
        val visible = settings.isLoggedIn && settings.floatingEnabled && (settings.floatingMenuEnabled || settings.floatingHostInfoEnabled) &&
            !overlayManuallyHidden && Settings.canDrawOverlays(this)
        if (!visible) return removeFloatingOverlay()
        // Created once and reused, so later calls only toggle its parts.
        val overlay = floatingOverlay ?: showFloatingOverlay().also { floatingOverlay = it }
        overlay.panel.visibility = if (settings.floatingMenuEnabled) View.VISIBLE else View.GONE
        overlay.hostInfo.visibility = if (settings.floatingHostInfoEnabled) View.VISIBLE else View.GONE
        if (forceReposition) {
            // The window manager is told the new layout only when a repositioning was asked for.
            placeFloatingOverlay(overlay.params)
            getSystemService(WindowManager::class.java).updateViewLayout(overlay.root, overlay.params)
        }
    }

    /** Each state button shows the state it toggles, by its icon: connected or not, sound playing, paused or none, timer running or paused. */
    internal fun updateFloatingIcons() {
        val overlay = floatingOverlay ?: return
        val state = LiveRuntime.state.value
        overlay.connect.setImageResource(if (state.connected) R.drawable.ic_overlay_connect_on else R.drawable.ic_overlay_connect_off)
        overlay.playback.setImageResource(
            when {
                // Checked first, so with no sound playing the icon shows off even if playerPaused
                // was left set.
                !state.audioPlaying -> R.drawable.ic_overlay_music_off
                state.playerPaused -> R.drawable.ic_overlay_pause
                else -> R.drawable.ic_overlay_play
            }
        )
        overlay.timer.setImageResource(if (state.timerPaused) R.drawable.ic_overlay_timer_pause else R.drawable.ic_overlay_timer_start)
    }

    /** The host-info strip: league rank, fragments, needed diamonds and revenue; "-" for what the relay hasn't sent. */
    internal fun updateHostInfoOverlayContent() {
        val overlay = floatingOverlay ?: return
        val state = LiveRuntime.state.value
        // Prefers the display text, then the raw revenue text, then "-".
        val revenue = firstNonBlank(state.hostRevenueDisplayText, state.hostRevenueText, "-")
        // The four values go to the host text views in order; zip stops at the shorter list, so a
        // view or value left over is skipped.
        listOf(state.leagueRankText, state.leagueFragmentText, state.leagueNeededCoinsText).map { it.ifBlank { "-" } }.plus("수익 $revenue")
            .zip(overlay.hostTexts) { value, view -> view.text = value }
    }

    internal fun removeFloatingOverlay() {
        // Nothing is removed when there is no window; the field is cleared either way so that the
        // next update creates a new one.
        floatingOverlay?.let { getSystemService(WindowManager::class.java).removeView(it.root) }
        floatingOverlay = null
    }

    internal fun removeRouletteOverlay() {
        // Also drops the references to the wheel and its texts so that spin updates posted later
        // find no views.
        rouletteOverlayView?.let { getSystemService(WindowManager::class.java).removeView(it) }
        rouletteOverlayView = null
        rouletteWheelView = null
        rouletteOverlayTitleText = null
        rouletteOverlaySelectedText = null
        rouletteOverlayItemsText = null
    }

    /** A rule's http(s) sound, downloaded once into the cache under a name made from its address. */
    internal fun downloadRemoteSoundToCache(url: String): File? {
        // The same address always gives the same SHA-1 hex name, which is what lets the cached
        // file be found again.
        val hash = MessageDigest.getInstance("SHA-1").digest(url.toByteArray()).joinToString("", transform = HexByteFormatter)
        val extension = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").takeIf { it.length in 1..5 } ?: "mp3"
        val file = File(cacheDir, "gift-sound-$hash.$extension")
        // A non-empty file counts as already downloaded, and no request is made.
        if (file.length() > 0) return file
        return try {
            controlClient.newCall(Request.Builder().url(url).header("User-Agent", mobileUserAgent()).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    LiveRuntime.update(DownloadFailedHttpUpdate(response))
                    remoteLog("ANDROID_SOUND_DOWNLOAD_FAIL", "HTTP ${response.code}", AndroidRemoteLogger.detailOf("soundUri" to eventPreview(url, 240)))
                    return null
                }
                // Writing to a ".part" file and renaming it means the length check above never
                // accepts a half-written download; a failed rename returns null.
                val partial = File(cacheDir, "${file.name}.part")
                partial.outputStream().use { response.body!!.byteStream().copyTo(it) }
                file.takeIf { partial.renameTo(it) }
            }
        } catch (error: IOException) {
            LiveRuntime.update(DownloadFailedUpdate(error))
            remoteLog("ANDROID_SOUND_DOWNLOAD_FAIL", error.message ?: error.javaClass.simpleName, AndroidRemoteLogger.detailOf("soundUri" to eventPreview(url, 240)))
            null
        }
    }

    companion object {
        const val ACTION_CONNECT = "com.talravan.mobile.CONNECT"
        const val ACTION_DISCONNECT = "com.talravan.mobile.DISCONNECT"
        const val ACTION_CLEAR_QUEUE = "com.talravan.mobile.CLEAR_QUEUE"
        const val ACTION_REFRESH_OVERLAY = "com.talravan.mobile.REFRESH_OVERLAY"
        const val ACTION_EXIT = "com.talravan.mobile.EXIT"
        const val ACTION_TOGGLE_PLAYBACK = "com.talravan.mobile.TOGGLE_PLAYBACK"
        const val ACTION_TOGGLE_TIMER = "com.talravan.mobile.TOGGLE_TIMER"
        const val ACTION_PLAY_RULE = "com.talravan.mobile.PLAY_RULE"
        const val ACTION_MANUAL_ROULETTE = "com.talravan.mobile.MANUAL_ROULETTE"
        const val EXTRA_GIFT_ID = "giftId"
        const val EXTRA_GIFT_NAME = "giftName"
        private const val CHANNEL_ID = "talravan_live"
        private const val NOTIFICATION_ID = 1001
        /**
         * Pause between a dropped stream and the next attempt; disconnect can interrupt it.
         */
        private const val RECONNECT_DELAY_MS = 2000L
        private const val DUPLICATE_GIFT_WINDOW_MS = 3000L
        private const val ROULETTE_TURNS = 5
        /**
         * 40 frames of 60 ms; the loop draws frames 1 to 39, and the result call sets the last
         * position.
         */
        private const val ROULETTE_FRAMES = 40
        private const val ROULETTE_FRAME_MS = 60L
        private const val ROULETTE_RESULT_MS = 2500L

        /**
         * Uses startForegroundService, which onCreate answers by calling startForeground.
         */
        fun start(context: Context, action: String) {
            context.startForegroundService(Intent(context, LiveForegroundService::class.java).setAction(action))
        }

        /**
         * Carries both the id and the name so that playRuleNow can match a rule by either.
         */
        fun startPlayRule(context: Context, giftId: String, giftName: String) {
            context.startForegroundService(
                Intent(context, LiveForegroundService::class.java)
                    .setAction(ACTION_PLAY_RULE)
                    .putExtra(EXTRA_GIFT_ID, giftId)
                    .putExtra(EXTRA_GIFT_NAME, giftName)
            )
        }
    }
}

/** The first value that is not blank, or "". */
internal fun firstNonBlank(vararg values: String): String = values.firstOrNull { it.isNotBlank() }.orEmpty()

/**
 * The first non-blank string found under the given keys; a dotted key such as "data.audioUrl"
 * walks into nested objects.
 */
internal fun readJsonString(json: JSONObject, vararg keys: String): String = keys.asSequence().map { key ->
    val parts = key.split('.')
    // "data.audioUrl" walks into "data" and reads "audioUrl" there; a missing object along the way
    // gives "". Keys are tried in order, and the lazy sequence stops at the first non-blank value.
    var node: JSONObject? = json
    parts.dropLast(1).forEach { node = node?.optJSONObject(it) }
    node?.optString(parts.last(), "").orEmpty()
}.firstOrNull { it.isNotBlank() }.orEmpty()

/** The request body of Typecast's text-to-speech call. */
internal fun buildOfficialTypecastPayload(text: String, voiceId: String): JSONObject =
    JSONObject().put("text", text).put("voice_id", voiceId).put("model", "ssfm-v21")

/** What a Typecast request asked for, without its text, for the log. */
internal fun summarizeTypecastPayload(path: String, payload: JSONObject): JSONObject =
    AndroidRemoteLogger.detailOf(
        "path" to path,
        "textLength" to payload.optString("text").length,
        "voiceId" to payload.optString("voice_id", payload.optString("voiceId")),
    )

/** Starts a prepared gift sound and records its length; a failed start resolves done with false. */
internal fun playUriOnPrepared(
    startedFlag: Ref.BooleanRef,
    lastDurationSec: Ref.IntRef,
    service: LiveForegroundService,
    errorFlag: Ref.BooleanRef,
    uri: String,
    done: CompletableDeferred<Boolean>,
    player: MediaPlayer,
) {
    // Runs once the player is prepared; on success it leaves done uncompleted.
    try {
        // The duration in milliseconds becomes whole seconds: 4500 gives 4, and an unknown
        // negative value gives 0.
        lastDurationSec.element = player.duration.coerceAtLeast(0) / 1000
        // Both channels get the media volume from the settings the service holds now.
        player.setVolume(service.settings.mediaVolume, service.settings.mediaVolume)
        player.start()
        startedFlag.element = true
    } catch (error: Throwable) {
        // Any throw, even a non-Exception, sets errorFlag, is logged with the address and resolves
        // done with false.
        errorFlag.element = true
        service.remoteLog("ANDROID_SOUND_START_ERROR", error.message ?: error.javaClass.simpleName, AndroidRemoteLogger.detailOf("soundUri" to uri))
        done.complete(false)
    }
}
