package com.talravan.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The League tab: the rankings of a league. */
@Composable
internal fun LeagueScreen(isDark: Boolean, card: Color, text: Color, sub: Color) {
    val items = emptyList<LeagueRankItem>()
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(bottom = 24.dp)) {
        item { LeagueScreenRankLabel(text)(this) }
        if (items.isEmpty()) item { LeagueScreenEmptyLabel(sub)(this) }
        else items(items.size) { LeagueScreenItemContent(items, isDark, text, sub)(this, it) }
    }
}

@Composable
internal fun LeagueRankRow(item: LeagueRankItem, isDark: Boolean, text: Color, sub: Color) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(if (isDark) Color(0xFF242834) else Color(0xFFF7F7FA)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("${item.rankNo}", Modifier.width(36.dp), color = IosBlue, fontWeight = FontWeight.Bold)
        Column(Modifier.weight(1f)) {
            Text(item.nickname, color = text, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("@${item.uniqueId}${if (item.isLive) " · LIVE" else ""}", color = sub, fontSize = 12.sp)
        }
        Text(item.scoreText, color = text, fontWeight = FontWeight.SemiBold)
    }
}
