/*
 * Draws the body of a sound-picker dialog in Compose: a header with a close button, a single-line
 * search field, a status line with a count, a loading notice and a scrolling list. All changing
 * data arrives as MutableState objects shared with the caller. Typing writes straight into
 * queryState, so the caller sees each edit. The list rows come from SoundLibraryDialogItems, which
 * receives the same sound, preview, paging and loading states. Content must be called from inside
 * a composition.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SoundLibraryDialogContent(
    private val subColor: Color,
    private val listState: LazyListState,
    private val textColor: Color,
    private val isDark: Boolean,
    private val onSelect: (SoundCatalogItem) -> Unit,
    private val onDismiss: () -> Unit,
    private val queryState: MutableState<String>,
    private val soundsState: MutableState<List<SoundCatalogItem>>,
    private val loadingInitialState: MutableState<Boolean>,
    private val previewUrlState: MutableState<String>,
    private val loadingMoreState: MutableState<Boolean>,
    private val hasMoreState: MutableState<Boolean>
) {
    /**
     * Delegates to queryState. Reading it inside Content makes the composition recompose when the
     * query changes, and assigning it writes back to the caller's state.
     */
    private var query by queryState
    /**
     * Read-only view of soundsState. Only its size is used here, for the status line.
     */
    private val sounds by soundsState
    private var loadingInitial by loadingInitialState

    @Composable
    fun Content() {
        Column(Modifier.fillMaxSize().padding(18.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("음원 사이트 선택", Modifier.weight(1f), color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                TextButton(onClick = onDismiss) { Text("닫기") }
            }
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("검색어") },
                shape = RoundedCornerShape(16.dp)
            )
            Spacer(Modifier.height(8.dp))
            // A blank query (empty or spaces only) picks the popular-sounds wording, and anything
            // else picks the search-results wording. Both show the current list size, so 12 loaded
            // items shows 12.
            Text(
                text = if (query.isBlank()) "인기 사운드 · MyInstants KR · ${sounds.size}개 표시" else "검색 결과 · MyInstants KR · ${sounds.size}개 표시",
                color = subColor,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(8.dp))
            // The notice sits above the list instead of replacing it, so rows already in
            // soundsState stay visible while loadingInitial is true.
            if (loadingInitial) {
                Text("불러오는 중...", color = subColor); Spacer(Modifier.height(8.dp))
            }
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = SoundLibraryDialogItems(
                    soundsState,
                    textColor,
                    subColor,
                    isDark,
                    onSelect,
                    previewUrlState,
                    loadingMoreState,
                    hasMoreState,
                    loadingInitialState
                )
            )
        }
    }

}
