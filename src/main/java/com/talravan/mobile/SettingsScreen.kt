/*
 * Builds the Settings tab and the helpers it relies on for updates, cache cleanup and voice
 * previews. SettingsScreen remembers each piece of tab state once and hands the shares to the card
 * items, so values such as the preview player or a pending update survive recomposition while the
 * tab stays composed. On the update path, UpdateChecker asks the server and keeps an UpdateInfo
 * only when it is newer, and UpdateDialog presents it. downloadUpdateWithManager saves the APK
 * into the app's external Downloads folder, the same folder clearTalraVanCache later scans. The
 * preview helpers create and release MediaPlayer instances that callers keep in state.
 */
package com.talravan.mobile

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.data.TalraVanServer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** The Settings tab: connection, account, TTS, floating panel, theme and app update cards. */
@Composable
internal fun SettingsScreen(
    settings: AppSettings, runtime: RuntimeState, isDark: Boolean, card: Color, text: Color, sub: Color, segmentBg: Color,
    onSettings: (AppSettings) -> Unit,
) {
    val context = LocalContext.current
    val uniqueId = remember { mutableStateOf(settings.uniqueId) }
    val voicesState = remember { mutableStateOf(listOf<TtsVoiceInfo>()) }
    val showVoicePicker = remember { mutableStateOf(false) }
    val showTypecastVoicePicker = remember { mutableStateOf(false) }
    val loadingTypecastVoices = remember { mutableStateOf(false) }
    val typecastPreviewPlaying = remember { mutableStateOf(false) }
    val typecastVoices = remember { mutableStateOf(listOf<TypecastVoiceInfo>()) }
    val typecastTestMessage = remember { mutableStateOf("") }
    // Holds the preview player that is currently playing, so StartTypecastPreview can stop and
    // release it before starting another.
    val typecastPreviewPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val checkingUpdate = remember { mutableStateOf(false) }
    val updateMessage = remember { mutableStateOf("") }
    val cacheMessage = remember { mutableStateOf("") }
    // Non-null while a found update waits for an answer; the dialog at the end shows exactly then.
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }

    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(bottom = 24.dp)) {
        item { SettingsScreenItemContent(card, text, sub, uniqueId, runtime, onSettings, settings, TalraVanServer.relayUrl, context)(this) }
        item { SettingsAccountItem(card, text, sub, context, settings, onSettings) }
        item {
            SettingsCardItem(
                card, text, settings, sub, isDark, onSettings, voicesState, showVoicePicker, showTypecastVoicePicker,
                loadingTypecastVoices, typecastPreviewPlaying, typecastVoices, typecastTestMessage, typecastPreviewPlayer,
            )(this)
        }
        item { FloatingSettingsCardItem(card, text, sub, settings, context, onSettings)(this) }
        item { SettingsIosCardItem(card, text, segmentBg, settings, onSettings)(this) }
        item { AppUpdateCardItem(card, text, sub, checkingUpdate, updateMessage, context, cacheMessage, updateInfo) }
    }
    // The dialog sits outside the LazyColumn, so it shows whatever the scroll position; setting
    // updateInfo to null removes it.
    updateInfo.value?.let { UpdateDialog(it, updateInfo) }
}

/** The newer version: download it, or close (a forced update closes the app instead). */
@Composable
internal fun UpdateDialog(info: UpdateInfo, updateInfo: MutableState<UpdateInfo?>) {
    val context = LocalContext.current
    // With forceUpdate set, back presses, outside taps and dismiss requests all leave the dialog
    // open, so only its two buttons can act.
    AlertDialog(
        onDismissRequest = { if (!info.forceUpdate) updateInfo.value = null },
        properties = DialogProperties(dismissOnBackPress = !info.forceUpdate, dismissOnClickOutside = !info.forceUpdate),
        title = { Text(if (info.forceUpdate) "필수 업데이트 v${info.latestVersion}" else "새 버전 v${info.latestVersion}") },
        text = { Text(info.releaseNotes) },
        confirmButton = { Button(onClick = DownloadUpdateAction(context, info, updateInfo)) { DownloadButtonLabel(info)(this) } },
        dismissButton = { TextButton(onClick = ExitOrDismissClick(info, context, updateInfo)) { ExitButtonLabel(info)(this) } },
    )
}

/** Opens the host's TikTok LIVE page. */
internal fun Context.openTikTokLive(settings: AppSettings, onSettings: (AppSettings) -> Unit) {
    // The saved uniqueId wins. When it is blank the login ID stands in, so loginId @host opens the
    // page of host.
    val id = settings.uniqueId.ifBlank { settings.loginId }.removePrefix("@")
    // The derived ID is stored back only when uniqueId was blank, so later calls skip the
    // fallback.
    if (settings.uniqueId.isBlank()) onSettings(settings.copy(uniqueId = id))
    // FLAG_ACTIVITY_NEW_TASK lets this start the viewer from a context that is not an Activity.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tiktok.com/@$id/live")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Clears the temporary cache once after each version change; settings stay. */
internal fun cleanupCacheOnVersionChange(context: Context) {
    val prefs = context.getSharedPreferences("talravan_app", Context.MODE_PRIVATE)
    // The default of -1 matches no version code. The first run after install therefore clears the
    // cache, and each later version change clears it once.
    if (prefs.getInt("cacheVersionCode", -1) == BuildConfig.VERSION_CODE) return
    clearTalraVanCache(context)
    prefs.edit().putInt("cacheVersionCode", BuildConfig.VERSION_CODE).apply()
}

/** Deletes the app's cache and the downloaded update files; returns the bytes freed. */
internal fun clearTalraVanCache(context: Context): Long {
    // listFiles returns null for a missing or unreadable directory, and orEmpty turns that into no
    // files.
    val cached = context.cacheDir.listFiles().orEmpty().toList()
    // The external folder is null when storage is unavailable; only entries that pass
    // ClearTalraVanCacheFilter are taken from it.
    val downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles().orEmpty().filter(ClearTalraVanCacheFilter)
    // Each entry's size is summed over its files before deletion and counted only if
    // deleteRecursively reports success, so a directory that is only partly deleted adds 0 bytes.
    return (cached + downloads).sumOf { file ->
        val size = file.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
        if (file.deleteRecursively()) size else 0L
    }
}

/** Deletes cache files older than a day. */
internal fun clearOldTempCache(context: Context): String {
    // 24 × 60 × 60 × 1000 gives 86,400,000 ms; anything last modified before that moment counts as
    // old.
    val cutoff = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
    // Only files are collected, bottom-up, so directories stay in place even when emptied.
    val old = context.cacheDir.walkBottomUp().filter { it.isFile && it.lastModified() < cutoff }.toList()
    // length() is read before delete() runs inside takeIf, so a deleted file's size is counted; a
    // failed delete adds 0.
    val bytes = old.sumOf { file -> file.length().takeIf { file.delete() } ?: 0L }
    // The count covers every old file found, including any whose delete did not succeed.
    return "오래된 임시 파일 ${old.size}개 정리: ${formatCacheSize(bytes)}"
}

/**
 * Picks the largest unit the value reaches: 500 gives 500 B, 1536 gives 1.5 KB and 1048576 gives
 * 1.0 MB. The decimal separator follows the default locale.
 */
internal fun formatCacheSize(bytes: Long): String = when {
    bytes >= 1024L * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024))
    bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
    else -> "$bytes B"
}

/** Where the app learns of its newer versions. */
internal object UpdateChecker {
    /** The version the project's update information names, when it is newer than this one. */
    fun checkForUpdate(currentVersionCode: Int): UpdateInfo? {
        // A blocking network call, which the wrapper below moves onto Dispatchers.IO; the current
        // version code goes in the query.
        val request = Request.Builder().url("${TalraVanServer.authUrl}/api/android/app/update?versionCode=$currentVersionCode").get().build()
        val json = fetchServerJson(request)
        val info = UpdateInfo(
            json.optString("latestVersion"), json.optInt("versionCode"), json.optString("apkUrl"),
            json.optString("releaseNotes"), json.optBoolean("forceUpdate"),
        )
        // Only a strictly greater versionCode is returned. A reply without one reads as 0 and
        // yields null.
        return info.takeIf { it.versionCode > currentVersionCode }
    }
}

/**
 * An HTTP or JSON failure in the check reaches the caller as an exception.
 */
internal suspend fun checkForUpdate(): UpdateInfo? = withContext(Dispatchers.IO) { UpdateChecker.checkForUpdate(BuildConfig.VERSION_CODE) }

/** Hands the update's APK to the system download manager. */
internal fun downloadUpdateWithManager(context: Context, info: UpdateInfo) {
    // The APK goes to the app's external Downloads folder; latestVersion 1.2, for example, gives
    // talravan-1.2.apk.
    val request = DownloadManager.Request(Uri.parse(info.apkUrl))
        .setTitle("TalraVan v${info.latestVersion}")
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "talravan-${info.latestVersion}.apk")
    // The download ID returned by enqueue is dropped; the system runs the download and keeps a
    // notification after it completes.
    context.getSystemService(DownloadManager::class.java).enqueue(request)
}

/**
 * A null player does nothing. stop and release each sit in their own runCatching, so release still
 * runs when stop throws, for instance on a player that was never prepared or was already released.
 */
internal fun stopAndReleasePlayer(player: MediaPlayer?) {
    runCatching { player?.stop() }
    runCatching { player?.release() }
}

/** Starts a preview; the player, or null (and the player released) when it could not start. */
internal fun playTypecastPreviewUrl(url: String, volume: Float, onDone: () -> Unit, onError: () -> Unit): MediaPlayer? = MediaPlayer().let { created -> runCatching {
    // Every setup call is inside runCatching. If one throws, onFailure releases the new player and
    // the function returns null, which StartTypecastPreview treats as a failed start.
    created.apply {
        setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
        setDataSource(url)
        setVolume(volume, volume)
        // Playback starts only once asynchronous preparation completes.
        setOnPreparedListener { it.start() }
        // The player releases itself before onDone runs, so a later stopAndReleasePlayer on the
        // stored reference relies on its runCatching wrappers.
        setOnCompletionListener { it.release(); onDone() }
        // Returning true marks the error as handled, so the completion listener does not also fire
        // after an error.
        setOnErrorListener { player, _, _ -> player.release(); onError(); true }
        // prepareAsync returns at once, so a URL that later fails to load reports through the
        // error listener, not through a null return.
        prepareAsync()
    }
}.onFailure { created.release() }.getOrNull() }
