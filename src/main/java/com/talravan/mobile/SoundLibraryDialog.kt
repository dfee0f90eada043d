/*
 * Shows a full-screen dialog with a searchable, paged sound catalog, audio previews and a select
 * action. SoundLibraryDialog creates every state holder and passes the holders themselves to
 * SoundLibraryDialogContent and SoundLibraryCollector, which read and write them. A query change
 * reloads from page 1, and scrolling feeds the collector. A single preview URL drives at most one
 * MediaPlayer at a time. SoundCatalogRow draws one catalog item with preview and select buttons.
 */
package com.talravan.mobile

import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CancellationException

@Composable
fun SoundLibraryDialog(onSelect: (SoundCatalogItem) -> Unit, onClose: () -> Unit) {
    val isDark = LocalAppDarkMode.current
    // The palette follows LocalAppDarkMode, and its two text colours are passed down rather than
    // read again further in.
    val c = if (isDark) uiDarkColors else uiLightColors
    val text = c.textPrimary
    val sub = c.textSecondary

    // The holders are kept as MutableState objects instead of delegated properties, so the same
    // instances can be shared. hasMore starts true and loadingInitial starts true, so the dialog
    // opens in its loading state before the first fetch returns.
    val soundsState = remember { mutableStateOf(listOf<SoundCatalogItem>()) }
    val loadingInitialState = remember { mutableStateOf(true) }
    val loadingMoreState = remember { mutableStateOf(false) }
    val hasMoreState = remember { mutableStateOf(true) }
    val queryState = remember { mutableStateOf("") }
    val page = remember { mutableStateOf(1) }
    val listState = rememberLazyListState()

    // The first page for the query, anew whenever the query changes; a load that a new query cancels writes nothing.
    LaunchedEffect(queryState.value) {
        loadingInitialState.value = true
        soundsState.value = try {
            loadMyInstantsSounds(queryState.value, 1)
        } catch (e: CancellationException) { throw e } catch (_: Exception) { emptyList() }
        // The page resets to 1 only after the new list is in place, so both describe the new query
        // once loading ends.
        page.value = 1
        // An empty first page gives false. A non-empty one gives true, even if the catalog has
        // nothing more to return.
        hasMoreState.value = soundsState.value.isNotEmpty()
        loadingInitialState.value = false
    }
    // Further pages as the list nears its end.
    LaunchedEffect(listState) {
        // snapshotFlow emits whenever the state read by VisibleIndexAndCount changes to a new
        // value, and each emission goes to the collector.
        snapshotFlow(VisibleIndexAndCount(listState, soundsState)).collect(
            SoundLibraryCollector(hasMoreState, loadingInitialState, loadingMoreState, page, soundsState, queryState)
        )
    }

    // An empty string means nothing is previewing. The holder is also shared with the content so a
    // row's preview button can set it.
    val previewUrlState = remember { mutableStateOf("") }
    var previewUrl by previewUrlState

    // Plays the selected preview; the player is torn down whenever the preview changes or the dialog leaves.
    DisposableEffect(previewUrl) {
        // player stays null for an empty URL, so onDispose then has nothing to stop or release.
        var player: MediaPlayer? = null
        val url = previewUrl
        if (url.isNotEmpty()) {
            try {
                MediaPlayer().also { player = it }.apply {
                    setAudioAttributes(AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build())
                    // If any setup call throws, the catch below swallows it and no preview plays;
                    // the dialog stays usable, and onDispose still releases the player.
                    setDataSource(url)
                    // prepareAsync returns at once, and playback only begins in this listener
                    // after preparation finishes.
                    setOnPreparedListener {
                        it.start()
                    }
                    setOnCompletionListener {
                        // Clearing the URL re-keys the effect, which releases the finished player.
                        // Tapping the same sound again then changes the key from "" back to the
                        // URL, and it plays anew.
                        previewUrl = ""
                    }
                    prepareAsync()
                }
            } catch (_: Throwable) {}
        }
        onDispose {
            // stop and release each get their own try, so an exception from stop on a player that
            // was never started cannot skip the release.
            try { player?.stop() } catch (_: Throwable) {}
            try { player?.release() } catch (_: Throwable) {}
        }
    }

    // A full-screen dialog: SoundLibraryDialogContent fills it and has its own close button.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            SoundLibraryDialogContent(
                sub, listState, text, isDark, onSelect, onClose, queryState, soundsState, loadingInitialState,
                previewUrlState, loadingMoreState, hasMoreState,
            ).Content()
        }
    }
}

@Composable
internal fun SoundCatalogRow(
    sound: SoundCatalogItem,
    text: Color,
    sub: Color,
    isDark: Boolean,
    onPreview: () -> Unit,
    onSelect: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isDark) Color(0xFF1E1E1E) else Color(0xFFF5F5F5))
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(sound.name,
                color = text,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            // The second line reads author, bullet, play count and the count suffix, clipped to
            // one line with an ellipsis.
            Text(sound.author + " • " + sound.plays + "회",
                color = sub,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }

        // The row holds no state of its own. Preview and select are just the caller's callbacks.
        TextButton(onClick = onPreview) {
            Text("미리듣기", color = text)
        }
        TextButton(onClick = onSelect) {
            Text("선택", color = text)
        }
    }
}
