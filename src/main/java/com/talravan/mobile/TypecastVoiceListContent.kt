/*
 * Adds one tappable rounded row per voice in listToShow to a lazy list when invoked with its
 * scope. Each row shows a checkmark column, the voice label, and a grey subtitle built from
 * language, gender and preview availability. Selection is matched by comparing voiceId with the
 * selected string, and a tap reports the row's voice through onSelect.
 */
package com.talravan.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

internal class TypecastVoiceListContent(
    private val listToShow: List<TypecastVoiceInfo>,
    private val isDark: Boolean,
    private val onSelect: (TypecastVoiceInfo) -> Unit,
    private val selected: String,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            count = listToShow.size,
            key = null,
            contentType = TypecastVoiceItemContentType(TypecastVoiceNullContentType, listToShow),
        ) { index: Int ->
            val info = listToShow[index]
            // Remembered on both onSelect and info, so the same action object is reused across
            // recompositions until the callback or the voice changes.
            val onClick = remember(onSelect, info) { TypecastVoiceSelectAction(onSelect, info) }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(if (isDark) 0xFF242834 else 0xFFF7F7FA))
                    .clickable(onClick = onClick)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val areEqual = info.voiceId == selected
                // A blank selected string never shows a mark, even when a voice's id is also
                // blank: selected "" and voiceId "" give areEqual true but an empty checkmark.
                val checkmark = if (areEqual && selected.isNotBlank()) "✓" else ""
                // The empty string still takes the fixed 22.dp width, so labels line up whether or
                // not a row is checked.
                Text(
                    text = checkmark,
                    modifier = Modifier.width(22.dp),
                    color = IosBlue,
                )
                // weight(1f) gives this column all the row width left after the checkmark.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = info.label,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // Locale.ROOT keeps the result independent of the device locale, so "tr"
                    // becomes "TR" and not the dotted Turkish form.
                    val languageCode = info.language.uppercase(Locale.ROOT)
                    // Matching is exact and case-sensitive, so "Female" or an empty gender falls
                    // to the default label.
                    val genderLabel = when (info.gender) {
                        "female" -> "여성"
                        "male" -> "남성"
                        else -> "기본"
                    }
                    // The no-preview note appears only when both URLs are blank; for example "ko",
                    // "female" and no URLs give "KO · 여성 · 미리듣기 없음".
                    Text(
                        text = "$languageCode · $genderLabel${if (info.previewUrl.isBlank() && info.sampleUrl.isBlank()) " · 미리듣기 없음" else ""}",
                        color = Color(0xFF8E8E93),
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
