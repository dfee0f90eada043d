package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftCatalogItem

/**
 * Lists the gift rules, each with edit, test and delete. Editing (LoadGiftRuleAction) copies the
 * rule's values into the caller's state holders and sets editingGift to a gift built from the rule.
 */
@Composable
internal fun ColumnScope.GiftListCard(
    settings: AppSettings,
    subColor: Color,
    textColor: Color,
    showGiftPicker: MutableState<Boolean>,
    isDark: Boolean,
    onSettings: (AppSettings) -> Unit,
    ctx: Context,
    soundUri: MutableState<String>,
    soundNameText: MutableState<String>,
    displayName: MutableState<String>,
    timerText: MutableState<String>,
    enabled: MutableState<Boolean>,
    rouletteItem: MutableState<Boolean>,
    rouletteTrigger: MutableState<Boolean>,
    rouletteShowOverlay: MutableState<Boolean>,
    editingGift: MutableState<GiftCatalogItem?>
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Column(modifier = Modifier.weight(1f)) {
            Text("추가된 선물 리스트", color = textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Counts every rule, enabled or not.
            Text("${settings.giftRules.size}개 등록됨", color = subColor)
        }

        OutlinedButton(
            onClick = ShowGiftPickerAction(showGiftPicker),
            shape = RoundedCornerShape(14.dp)
        ) {
            Icon(Icons.Rounded.AddCircle, contentDescription = null, Modifier.size(18.dp))
            Spacer(Modifier.width(10.dp))
            Text("선물 추가", fontWeight = FontWeight.ExtraBold)
        }
    }
    Spacer(Modifier.height(12.dp))

    if (settings.giftRules.isEmpty()) {
        Text("아직 등록된 선물이 없습니다. 위의 선물 추가 버튼으로 등록하세요.", color = subColor)
    } else {
        // Sorting is for display only. onUpdate and onDelete match by gift name against the unsorted
        // list, so the stored order is kept. Ties keep stored order because sortedBy is stable.
        // Rules sharing a gift name are all replaced or all removed together.
        settings.giftRules.sortedBy { it.priority }.forEach { rule ->
            GiftRuleRow(
                rule = rule,
                textColor = textColor,
                subColor = subColor,
                isDark = isDark,
                onUpdate = { updated -> GiftEnabledChangeAction(onSettings, settings, rule)(updated.enabled) },
                onTest = { playGiftRulePreview(ctx, rule) },
                onEditGift = LoadGiftRuleAction(
                    rule, settings, soundUri, soundNameText, displayName, timerText, enabled, rouletteItem,
                    rouletteTrigger, rouletteShowOverlay, editingGift,
                ),
                onDelete = RemoveGiftRuleAction(onSettings, settings, rule),
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}
