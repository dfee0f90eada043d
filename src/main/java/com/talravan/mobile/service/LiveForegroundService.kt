package com.talravan.mobile.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.TextView
import com.talravan.mobile.BuildConfig
import com.talravan.mobile.R
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftRule
import com.talravan.mobile.data.LiveEvent
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.util.AndroidRemoteLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * The app's engine: a foreground service that the screens reach through start and startPlayRule.
 */
class LiveForegroundService : Service() {
    internal lateinit var repo: SettingsRepository
    internal var settings: AppSettings = AppSettings()
    internal var player: MediaPlayer? = null
    internal var playbackPaused = false
    internal var timerPaused = false
    internal val giftQueue = ConcurrentLinkedQueue<GiftRule>()
    internal val chatTtsQueue = LinkedBlockingQueue<LiveEvent.Chat>()
    internal val controlClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    internal var overlayManuallyHidden = false
    internal var reconnectAttemptCount = 0
    internal val maxReconnectAttempts = 3
    internal var rouletteWheelView: RouletteWheelView? = null
    internal var rouletteOverlayTitleText: TextView? = null
    internal var rouletteOverlaySelectedText: TextView? = null
    internal var rouletteOverlayItemsText: TextView? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    class TypecastAudioResult(val bytes: ByteArray, val audioUrl: String, val audioFormat: String)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        repo = SettingsRepository.get(this)
        settings = repo.settings.value
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "TalraVan LIVE", NotificationManager.IMPORTANCE_LOW))
        startForeground(NOTIFICATION_ID, buildNotification("대기 중"))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_EXIT -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        runCatching { player?.release() }
        player = null
        super.onDestroy()
    }

    private fun buildNotification(text: String): Notification =
        Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.talravan_app_icon)
            .setContentTitle("TalraVan Mobile")
            .setContentText(text)
            .setOngoing(true)
            .build()

    internal fun updateNotification(text: String) {
        getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, buildNotification(text))
    }

    internal fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    internal fun mobileUserAgent(): String =
        "TalraVanMobile/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    internal fun remoteLog(eventType: String, message: String, detail: JSONObject? = null) {
        AndroidRemoteLogger.log(this, eventType, settings.loginId.ifBlank { settings.uniqueId }, message, detail)
    }

    /** Text on one line, cut to max characters. */
    internal fun eventPreview(text: String, max: Int): String = AndroidRemoteLogger.safeBodyPreview(text, max)

    internal fun formatClock(epochMs: Long): String = SimpleDateFormat("HH:mm:ss", Locale.KOREA).format(Date(epochMs))

    internal fun applyTtsSettings() {
    }

    internal fun updateFloatingOverlay(forceReposition: Boolean) {
    }

    internal fun updateFloatingIcons() {
    }

    internal fun updateHostInfoOverlayContent() {
    }

    internal fun removeRouletteOverlay() {
        rouletteWheelView = null
        rouletteOverlayTitleText = null
        rouletteOverlaySelectedText = null
        rouletteOverlayItemsText = null
    }

    internal fun downloadRemoteSoundToCache(url: String): File? = null

    companion object {
        const val ACTION_EXIT = "com.talravan.mobile.EXIT"
        const val ACTION_PLAY_RULE = "com.talravan.mobile.PLAY_RULE"
        const val EXTRA_GIFT_ID = "giftId"
        const val EXTRA_GIFT_NAME = "giftName"
        private const val CHANNEL_ID = "talravan_live"
        private const val NOTIFICATION_ID = 1001

        fun start(context: Context, action: String) {
            context.startForegroundService(Intent(context, LiveForegroundService::class.java).setAction(action))
        }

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
    try {
        lastDurationSec.element = player.duration.coerceAtLeast(0) / 1000
        player.setVolume(service.settings.mediaVolume, service.settings.mediaVolume)
        player.start()
        startedFlag.element = true
    } catch (error: Throwable) {
        errorFlag.element = true
        service.remoteLog("ANDROID_SOUND_START_ERROR", error.message ?: error.javaClass.simpleName, AndroidRemoteLogger.detailOf("soundUri" to uri))
        done.complete(false)
    }
}
