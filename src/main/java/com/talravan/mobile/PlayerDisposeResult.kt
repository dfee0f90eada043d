package com.talravan.mobile

import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

@Composable
fun SoundLibraryDialog(onSelect: (SoundCatalogItem) -> Unit, onClose: () -> Unit) {
    val isDark = LocalAppDarkMode.current
    val c = if (isDark) uiDarkColors else uiLightColors
    val text = c.textPrimary
    val sub = c.textSecondary

    var sounds by remember { mutableStateOf(listOf<SoundCatalogItem>()) }
    var loadingInitial by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var hasMore by remember { mutableStateOf(true) }
    var query by remember { mutableStateOf("") }

    var previewUrl by remember { mutableStateOf<String?>(null) }

    // Plays the selected preview; the player is torn down whenever the preview changes or the dialog leaves.
    DisposableEffect(previewUrl) {
        var player: MediaPlayer? = null
        val url = previewUrl
        if (url != null) {
            try {
                player = MediaPlayer().apply {
                    setAudioAttributes(AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build())
                    // If any setup call throws, the catch below swallows it and no preview plays;
                    // the dialog stays usable.
                    setDataSource(url)
                    setOnPreparedListener {
                        it.start()
                    }
                    // Clearing the URL disposes this player and lets the same sound be previewed
                    // again, since the key changes back.
                    setOnCompletionListener {
                        previewUrl = null
                    }
                    // prepareAsync keeps remote data loading off the UI thread. Playback starts
                    // only in the prepared listener.
                    prepareAsync()
                }
            } catch (_: Throwable) {}
        }
        onDispose {
            // stop() can throw before preparation finishes. Each call has its own try so release()
            // still runs.
            try { player?.stop() } catch (_: Throwable) {}
            try { player?.release() } catch (_: Throwable) {}
        }
    }

    Dialog(onDismissRequest = onClose) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    items(sounds) { sound ->
                        SoundCatalogRow(
                            sound = sound,
                            text = text,
                            sub = sub,
                            isDark = isDark,
                            onPreview = { previewUrl = sound.url },
                            onSelect = { onSelect(sound) }
                        )
                    }

                    // Footer states in priority order: loading more, then the end marker (only
                    // when rows exist), then the empty message (only after the initial load).
                    // Otherwise a small spacer.
                    item {
                        if (loadingMore) {
                            Text("다음 사운드 불러오는 중...",
                                modifier = Modifier.padding(8.dp),
                                color = sub,
                                fontSize = 12.sp)
                        } else if (!hasMore && sounds.isNotEmpty()) {
                            Text("마지막 목록입니다.",
                                modifier = Modifier.padding(8.dp),
                                color = sub,
                                fontSize = 12.sp)
                        } else if (!loadingInitial && sounds.isEmpty()) {
                            Text("표시할 사운드가 없습니다.",
                                modifier = Modifier.padding(8.dp),
                                color = sub,
                                fontSize = 12.sp)
                        } else {
                            Spacer(Modifier.height(4.dp))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SoundCatalogRow(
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
            // For example, author "abc" with plays 1200 shows "abc • 1200회".
            Text(sound.author + " • " + sound.plays + "회",
                color = sub,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }

        TextButton(onClick = onPreview) {
            Text("미리듣기", color = text)
        }
        TextButton(onClick = onSelect) {
            Text("선택", color = text)
        }
    }
}
