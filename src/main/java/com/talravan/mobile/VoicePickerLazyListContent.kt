/*
 * Builds the rows of a Compose lazy list for picking a TTS voice, with one rounded, clickable row
 * per voice and a check mark on the row whose name matches the selected name. The class is itself
 * a function applied to a LazyListScope, so it is passed wherever list content is expected. Clicks
 * go to onSelect through VoicePickerSelectAction.
 */
package com.talravan.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class VoicePickerLazyListContent(
    private val voices: List<TtsVoiceInfo>,
    private val isDark: Boolean,
    private val onSelect: (TtsVoiceInfo) -> Unit,
    private val selected: String
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Without any installed voices, offer the phone's default Korean TTS as the only entry
        val list = if (voices.isEmpty()) {
            listOf(TtsVoiceInfo("", "휴대폰 기본 한국어 TTS", "ko-KR"))
        } else voices
        // Keys and content types are built from the same list that is indexed here, so they line
        // up with the rows.
        listScope.items(list.size, VoicePickerItemKey(TtsVoiceInfo::name, list), VoicePickerItemContentType(VoicePickerNullContentType, list)) { index ->
            val voice = list[index]
            // A blank selection checks nothing, so the fallback entry, whose name is empty, never
            // shows a check mark.
            val checked = voice.name == selected && selected.isNotBlank()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (isDark) Color(0xFF242834) else Color(0xFFF7F7FA))
                    .clickable(onClick = VoicePickerSelectAction(onSelect, voice))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The empty text still takes up its 22dp, so labels stay aligned whether or not a
                // row is checked.
                Text(if (checked) "✓" else "", modifier = Modifier.width(22.dp), color = IosBlue)
                // The weight gives the label the rest of the row, and long labels are cut after
                // two lines.
                Text(voice.label, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            }
        }
    }
}
