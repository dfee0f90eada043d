/*
 * Draws the chat-reading settings in Compose and turns every control change into a copied
 * AppSettings handed to onSettings, so the caller owns the settings and recomposes this section
 * with the new value. Dialog visibility, the voice lists, the loading flag, the preview player and
 * the status message are all MutableState objects supplied by the caller. Two effects fill the
 * lists: a TextToSpeech engine fills voicesState once it initialises, and a coroutine keyed on
 * typecastTtsEnabled fetches the Typecast voices. The two picker dialogs read those lists, and
 * picking a voice writes it into settings and closes the dialog. ChoiceRow and PickerDialog are
 * the private building blocks for the segmented choices and the dialog frame.
 */
package com.talravan.mobile.ui

import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.talravan.mobile.EngineDisposable
import com.talravan.mobile.IosBlue
import com.talravan.mobile.IosTextField
import com.talravan.mobile.OpenVoicePicker
import com.talravan.mobile.SettingSwitch
import com.talravan.mobile.ShowTypecastVoicePicker
import com.talravan.mobile.StartTypecastPreview
import com.talravan.mobile.StopTypecastPreview
import com.talravan.mobile.TtsVoiceInfo
import com.talravan.mobile.TypecastGenderAll
import com.talravan.mobile.TypecastGenderFemale
import com.talravan.mobile.TypecastGenderMale
import com.talravan.mobile.TypecastLanguageEn
import com.talravan.mobile.TypecastLanguageJa
import com.talravan.mobile.TypecastLanguageKo
import com.talravan.mobile.TypecastPreviewButtonLabel
import com.talravan.mobile.TypecastPreviewDisposer
import com.talravan.mobile.TypecastSearchTextChangeHandler
import com.talravan.mobile.TypecastVoiceInfo
import com.talravan.mobile.TypecastVoiceListContent
import com.talravan.mobile.UpdateAutoReconnectSetting
import com.talravan.mobile.UpdateChatTtsMinTeamLevelSetting
import com.talravan.mobile.UpdateExcludeEmojiFromTtsSetting
import com.talravan.mobile.UpdateMediaVolumeSetting
import com.talravan.mobile.UpdateRouletteOverlayEnabledSetting
import com.talravan.mobile.UpdateRouletteReadEnabledSetting
import com.talravan.mobile.UpdateTtsRateSetting
import com.talravan.mobile.UpdateTtsVolumeSetting
import com.talravan.mobile.UpdateTypecastRandomVoiceSetting
import com.talravan.mobile.UpdateTypecastTtsEnabledSetting
import com.talravan.mobile.VoicePickerLazyListContent
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.loadTypecastVoices
import com.talravan.mobile.passes
import kotlin.jvm.internal.Ref

/** The TTS section of the settings: voices, Typecast voices and preview, filters. */
@Composable
internal fun IosCardSettingsSection(
    onSettings: (AppSettings) -> Unit,
    typecastVoicesState: MutableState<List<TypecastVoiceInfo>>,
    settings: AppSettings,
    isDark: Boolean,
    loadingTypecastVoicesState: MutableState<Boolean>,
    showTypecastVoicePickerState: MutableState<Boolean>,
    typecastPreviewPlayingState: MutableState<Boolean>,
    typecastTestMessageState: MutableState<String>,
    voicesState: MutableState<List<TtsVoiceInfo>>,
    showVoicePickerState: MutableState<Boolean>,
    typecastPreviewPlayerState: MutableState<MediaPlayer?>,
    text: Color,
    sub: Color,
) {
    // Read once here because LocalContext can only be read during composition, and the
    // TextToSpeech constructor below needs it.
    val context = LocalContext.current
    // The installed voices, read from an engine of the section's own once it is ready.
    DisposableEffect(Unit) {
        // The init lambda is created before the constructor returns, so it cannot refer to a val
        // holding the engine. The Ref is filled right after construction, and the callback reads
        // engine.element when it runs.
        val engine = Ref.ObjectRef<TextToSpeech>()
        engine.element = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Engine voices can be null, which orEmpty turns into an empty list. Each voice
                // becomes a name, a label of locale display name plus name, and a language tag.
                // For example, ko-KR-voice-b with Locale.KOREA gets tag "ko-KR". Sorting by label
                // gives the picker its order.
                voicesState.value = engine.element.voices.orEmpty()
                    .map { TtsVoiceInfo(it.name, "${it.locale.displayName} · ${it.name}", it.locale.toLanguageTag()) }
                    .sortedBy { it.label }
            }
        }
        // Keyed on Unit, so one engine is made per entry into composition, and the dispose result
        // is built from the same Ref.
        EngineDisposable(engine)
    }
    // The server's Typecast voices, once Typecast is on.
    LaunchedEffect(settings.typecastTtsEnabled) {
        // Nothing is fetched while Typecast is off or while a list is already held, so toggling it
        // off and on keeps the loaded voices. A failed load leaves the list empty, so the next
        // switch-on tries again.
        if (!settings.typecastTtsEnabled || typecastVoicesState.value.isNotEmpty()) return@LaunchedEffect
        loadingTypecastVoicesState.value = true
        // On failure the message appears under the section (see the line showing
        // typecastTestMessageState) and the list becomes empty.
        typecastVoicesState.value = try {
            loadTypecastVoices(settings)
        } catch (e: Exception) {
            typecastTestMessageState.value = "Typecast 목소리를 불러오지 못했습니다: ${e.message}"
            emptyList()
        }
        // Cleared after either outcome. The flag drives the picker button text and the picker's
        // empty-list text.
        loadingTypecastVoicesState.value = false
    }
    // Keyed on Unit, so its dispose step runs only when the section leaves composition, not when
    // the Typecast switch hides the preview button.
    DisposableEffect(Unit) { TypecastPreviewDisposer(typecastPreviewPlayerState) }

    Text("채팅 읽기 (TTS)", color = text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(10.dp))
    SettingSwitch("채팅 읽기", "채팅을 음성으로 읽어 줍니다.", settings.ttsEnabled, text, sub) { onSettings(settings.copy(ttsEnabled = it)) }
    Spacer(Modifier.height(10.dp))
    // Prefers the label of the matching installed voice. Before the engine is ready the list is
    // empty, so the raw stored name shows until the labels arrive. A blank name falls back to the
    // default text.
    val voiceLabel = voicesState.value.firstOrNull { it.name == settings.ttsVoiceName }?.label
        ?: settings.ttsVoiceName.ifBlank { "휴대폰 기본 한국어 TTS" }
    // The label and the button below open the same picker.
    Text("목소리: $voiceLabel", color = text, modifier = Modifier.clickable(onClick = OpenVoicePicker(showVoicePickerState)))
    OutlinedButton(onClick = OpenVoicePicker(showVoicePickerState), modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) { Text("목소리 선택") }
    // One decimal place, for example 1.5 → "1.5x".
    Text("읽기 속도 ${"%.1f".format(settings.ttsRate)}x", color = text)
    Slider(value = settings.ttsRate, onValueChange = UpdateTtsRateSetting(settings, onSettings), valueRange = 0.5f..2.0f)
    // toInt truncates, so 0.456 shows as 45%.
    Text("음성 볼륨 ${(settings.ttsVolume * 100).toInt()}%", color = text)
    Slider(value = settings.ttsVolume, onValueChange = UpdateTtsVolumeSetting(settings, onSettings), valueRange = 0f..1f)
    Text("미디어 볼륨 ${(settings.mediaVolume * 100).toInt()}%", color = text)
    Slider(value = settings.mediaVolume, onValueChange = UpdateMediaVolumeSetting(settings, onSettings), valueRange = 0f..1f)
    Text("팀 레벨 ${settings.chatTtsMinTeamLevel} 이상만 읽기", color = text)
    // steps = 49 puts 49 stops between the ends, which gives 51 positions 0, 1, … 50. Each snap is
    // therefore a whole team level.
    Slider(value = settings.chatTtsMinTeamLevel.toFloat(), onValueChange = UpdateChatTtsMinTeamLevelSetting(settings, onSettings), valueRange = 0f..50f, steps = 49)
    SettingSwitch("이모지 제외", "채팅의 이모지는 읽지 않습니다.", settings.excludeEmojiFromTts, text, sub, UpdateExcludeEmojiFromTtsSetting(settings, onSettings))
    SettingSwitch("자동 재접속", "연결이 끊기면 다시 연결합니다.", settings.autoReconnect, text, sub, UpdateAutoReconnectSetting(settings, onSettings))
    Spacer(Modifier.height(10.dp))

    SettingSwitch("Typecast TTS 사용", "채팅을 Typecast 목소리로 읽습니다.", settings.typecastTtsEnabled, text, sub, UpdateTypecastTtsEnabledSetting(settings, onSettings))
    // Only the Typecast sub-controls are hidden when it is off. The message line further down
    // stays outside, so a load error still shows.
    if (settings.typecastTtsEnabled) {
        SettingSwitch("랜덤 목소리", "채팅마다 필터에 맞는 목소리를 골라 읽습니다.", settings.typecastRandomVoice, text, sub, UpdateTypecastRandomVoiceSetting(settings, onSettings))
        Text("성별", color = sub, fontSize = 13.sp)
        // Each Triple is a label, whether it is chosen, and its click handler. A stored gender
        // other than these three strings leaves no choice filled.
        ChoiceRow(text, isDark, listOf(
            Triple("전체", settings.typecastGender == "all", TypecastGenderAll(onSettings, settings)),
            Triple("여성", settings.typecastGender == "female", TypecastGenderFemale(onSettings, settings)),
            Triple("남성", settings.typecastGender == "male", TypecastGenderMale(onSettings, settings)),
        ))
        Text("언어", color = sub, fontSize = 13.sp)
        ChoiceRow(text, isDark, listOf(
            Triple("한국어", settings.typecastLanguage == "ko", TypecastLanguageKo(onSettings, settings)),
            Triple("영어", settings.typecastLanguage == "en", TypecastLanguageEn(onSettings, settings)),
            Triple("일본어", settings.typecastLanguage == "ja", TypecastLanguageJa(onSettings, settings)),
        ))
        Spacer(Modifier.height(8.dp))
        // With random voice on, the stored voice name is not shown, because a voice is picked per
        // chat.
        Text("Typecast 목소리: ${if (settings.typecastRandomVoice) "랜덤" else settings.typecastVoiceName.ifBlank { "선택 안 됨" }}", color = text)
        OutlinedButton(onClick = ShowTypecastVoicePicker(showTypecastVoicePickerState), modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
            // The button works even while loading. The picker then shows its loading text instead
            // of an empty list.
            Text(if (loadingTypecastVoicesState.value) "목소리 불러오는 중..." else "Typecast 목소리 선택")
        }
        // The handler is picked at composition from the playing flag. When the flag changes,
        // recomposition swaps Stop and Start.
        Button(
            onClick = if (typecastPreviewPlayingState.value) StopTypecastPreview(typecastPreviewPlayerState, typecastPreviewPlayingState, typecastTestMessageState)
            else StartTypecastPreview(settings, typecastVoicesState, typecastTestMessageState, typecastPreviewPlayerState, typecastPreviewPlayingState),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = IosBlue),
        ) { TypecastPreviewButtonLabel(typecastPreviewPlayingState)(this) }
    }
    // Shown whenever non-blank, including with Typecast off, so a failed voice load stays visible.
    if (typecastTestMessageState.value.isNotBlank()) Text(typecastTestMessageState.value, color = sub, fontSize = 13.sp)
    Spacer(Modifier.height(10.dp))
    SettingSwitch("룰렛 결과 읽기", "휠룰렛 결과를 소리 내어 읽습니다.", settings.rouletteReadEnabled, text, sub, UpdateRouletteReadEnabledSetting(settings, onSettings))
    SettingSwitch("룰렛 화면 표시", "휠룰렛을 다른 앱 위에 띄웁니다.", settings.rouletteOverlayEnabled, text, sub, UpdateRouletteOverlayEnabledSetting(settings, onSettings))

    // Closing by picking, by the close button or by dismissing all clear the same flag.
    if (showVoicePickerState.value) {
        PickerDialog("목소리 선택", { showVoicePickerState.value = false }) {
            // Picking stores the voice's locale tag as ttsLanguage along with its name, so the
            // reading language follows the voice. The 420dp cap leaves room in the dialog's Column
            // for the close button below the list.
            LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = VoicePickerLazyListContent(voicesState.value, isDark, { voice ->
                onSettings(settings.copy(ttsVoiceName = voice.name, ttsLanguage = voice.localeTag))
                showVoicePickerState.value = false
            }, settings.ttsVoiceName))
        }
    }
    if (showTypecastVoicePickerState.value) {
        // Remembered inside the if, so the query is forgotten when the dialog closes and starts
        // empty on the next open.
        val search = remember { mutableStateOf("") }
        PickerDialog("Typecast 목소리 선택", { showTypecastVoicePickerState.value = false }) {
            IosTextField(search.value, TypecastSearchTextChangeHandler(search), "목소리 검색")
            val query = search.value.trim()
            // A voice must pass the gender and language filters, and, for a non-blank trimmed
            // query, contain it in its label ignoring case. A blank query keeps every voice that
            // passes the filters.
            val listToShow = typecastVoicesState.value.filter {
                it.passes(settings.typecastGender, settings.typecastLanguage) && (query.isEmpty() || it.label.contains(query, ignoreCase = true))
            }
            // An empty result reads as loading while the fetch runs, and as no match otherwise.
            if (listToShow.isEmpty()) Text(if (loadingTypecastVoicesState.value) "목소리 불러오는 중..." else "맞는 목소리가 없습니다.", color = sub)
            // The label is stored as typecastVoiceName, which is what the section shows. The
            // selection highlight is keyed on typecastVoiceId.
            LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = TypecastVoiceListContent(listToShow, isDark, { voice ->
                onSettings(settings.copy(typecastVoiceId = voice.voiceId, typecastVoiceName = voice.label))
                showTypecastVoicePickerState.value = false
            }, settings.typecastVoiceId))
        }
    }
}

/** A row of choices, the chosen one filled. */
@Composable
private fun ChoiceRow(text: Color, isDark: Boolean, choices: List<Triple<String, Boolean, () -> Unit>>) {
    // Each Box has weight 1f, so the choices share the width equally. The chosen one gets IosBlue
    // with white text, and the others get a grey that depends on isDark.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        choices.forEach { (label, chosen, onClick) ->
            Box(
                Modifier.weight(1f).height(36.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (chosen) IosBlue else if (isDark) Color(0xFF242834) else Color(0xFFF2F2F7))
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.Center,
            ) { Text(label, color = if (chosen) Color.White else text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
        }
    }
}

/**
 * Frames a picker in a dialog: title, the caller's content, then a right-aligned close button.
 * Dismissing from outside and pressing the button both call onClose. The dialog holds no
 * visibility state of its own, so the caller must clear its show flag there, or the dialog is
 * drawn again.
 */
@Composable
private fun PickerDialog(title: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    Dialog(onDismissRequest = onClose) {
        Surface(shape = RoundedCornerShape(24.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                content()
                TextButton(onClick = onClose, modifier = Modifier.align(Alignment.End)) { Text("닫기") }
            }
        }
    }
}
