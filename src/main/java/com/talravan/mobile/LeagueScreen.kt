/*
 * Shows one league's rankings and cutoff scores fetched from the project's server, with the league
 * picked from a dropdown of the codes A1 through D5. LeagueScreen keeps the selected code and a
 * refresh counter in remembered state. A LaunchedEffect keyed on both clears the old result, calls
 * loadLeagueTabData, and stores either the parsed LeagueTabData or an error message.
 * loadLeagueTabData makes the blocking HTTP call on the IO dispatcher through fetchServerJson and
 * turns the reply's two arrays into rank and cutoff items with grouped score texts. The list shows
 * the error, a loading line or the data, in that order of precedence, and LeagueRankRow draws a
 * single ranking entry.
 */
package com.talravan.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.TalraVanServer
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray

/** The leagues the dropdown offers, from the top one, A1, down to D5. */
private val leagueCodes = listOf("A", "B", "C", "D").flatMap { tier -> (1..5).map { "$tier$it" } }

/** The League tab: the rankings and cutoffs of the league chosen in the dropdown, from the project's server. */
@Composable
internal fun LeagueScreen(isDark: Boolean, card: Color, text: Color, sub: Color) {
    // A1, the first code in leagueCodes, is selected when the tab is first composed.
    val leagueState = remember { mutableStateOf(leagueCodes.first()) }
    val expandedState = remember { mutableStateOf(false) }
    // Serves only as a key for the effect below: a new value reruns the load even when the league
    // is unchanged.
    val refreshSeqState = remember { mutableStateOf(0) }
    val dataState = remember { mutableStateOf<LeagueTabData?>(null) }
    val messageState = remember { mutableStateOf("") }
    // Changing either key cancels a load still in flight and starts a new one for the current
    // league.
    LaunchedEffect(leagueState.value, refreshSeqState.value) {
        // Clearing both first makes the list fall back to the loading line, instead of showing the
        // previous league's data or error.
        dataState.value = null
        messageState.value = ""
        try {
            dataState.value = loadLeagueTabData(leagueState.value)
        } catch (e: CancellationException) {
            // Rethrown so that a load cancelled by a newer key ends quietly and does not write an
            // error message over the newer load.
            throw e
        } catch (e: Exception) {
            // Any other failure, such as an HTTP error raised by fetchServerJson or malformed
            // JSON, lands here, and dataState stays null.
            messageState.value = "리그 순위를 불러오지 못했습니다: ${e.message}"
        }
    }
    val data = dataState.value
    // Empty while loading, and also when the league has no ranks.
    val items = data?.ranks.orEmpty()
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box {
                    OutlinedButton(onClick = { expandedState.value = true }, shape = RoundedCornerShape(16.dp)) { Text("${leagueState.value} 리그 ▾", color = text) }
                    DropdownMenu(expanded = expandedState.value, onDismissRequest = { expandedState.value = false }) {
                        leagueCodes.forEach { code ->
                            DropdownMenuItem(
                                text = { leagueDropdownItemText(leagueState.value, code, text, "$code 리그") },
                                onClick = { leagueDropdownSelectAction(code, { leagueState.value = it }, expandedState) },
                            )
                        }
                    }
                }
                Spacer(Modifier.weight(1f))
                // The refresh button receives the counter state that keys the effect above.
                TextButton(onClick = { leagueScreenRefreshAction(refreshSeqState) }) { Text("새로고침") }
            }
        }
        item { LeagueScreenRankLabel(text)(this) }
        when {
            // A non-blank message wins over every other state, so after a failed load the error
            // text takes the place of the loading line.
            messageState.value.isNotBlank() -> item { Text(messageState.value, Modifier.padding(8.dp), color = IosRed) }
            data == null -> item { Text("불러오는 중…", Modifier.padding(8.dp), color = sub) }
            else -> {
                // For code A1 with date d this reads A1 리그 · d 기준; the code shown is the one the
                // server echoed back.
                item { Text("${data.leagueCode} 리그 · ${data.date} 기준", Modifier.padding(horizontal = 4.dp), color = sub, fontSize = 12.sp) }
                if (items.isEmpty()) item { LeagueScreenEmptyLabel(sub)(this) }
                else items(
                    items.size, LeagueScreenItemKeys(LeagueRankItem::uniqueId, items), LeagueScreenItemContentTypes(LeagueScreenItemNullContentType, items),
                ) { LeagueScreenItemContent(items, isDark, text, sub)(this, it) }
                // The cutoff card appears only when the reply held at least one cutoff, and it
                // comes after the ranks.
                if (data.cutoffs.isNotEmpty()) item {
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(card).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("컷", color = text, fontWeight = FontWeight.Bold)
                        data.cutoffs.forEach { cutoff ->
                            Row {
                                // A cutoff labelled X with pieceCount 3 reads X · 조각 3개 on the
                                // left and its grouped score on the right.
                                Text("${cutoff.label} · 조각 ${cutoff.pieceCount}개", Modifier.weight(1f), color = sub)
                                Text(cutoff.cutoffScoreText, color = text, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** A league's rankings and cutoffs as the project's server gives them; the score texts are the scores with digit grouping. */
internal suspend fun loadLeagueTabData(leagueCode: String): LeagueTabData = withContext(Dispatchers.IO) {
    // The code is URL-encoded into the query; codes from leagueCodes, such as B3, pass through
    // unchanged.
    val request = Request.Builder().url("${TalraVanServer.authUrl}/api/android/league?leagueCode=${URLEncoder.encode(leagueCode, "UTF-8")}").get().build()
    val json = fetchServerJson(request)
    // A reply that lacks either array yields an empty list rather than an exception.
    val ranks = json.optJSONArray("ranks") ?: JSONArray()
    val cutoffs = json.optJSONArray("cutoffs") ?: JSONArray()
    // leagueCode falls back to the requested code when the reply omits it; a missing date becomes
    // an empty string.
    LeagueTabData(
        json.optString("leagueCode", leagueCode), json.optString("date"),
        (0 until ranks.length()).map { ranks.getJSONObject(it) }.map {
            // A missing score reads as 0. The text uses the default locale's grouping, so 1234567
            // becomes 1,234,567 in a locale that groups with commas, while the raw value is kept
            // alongside it.
            val score = it.optLong("score")
            LeagueRankItem(
                it.optInt("rankNo"), it.optString("nickname"), it.optString("uniqueId"), "%,d".format(score), score,
                it.optString("imageUrl"), it.optBoolean("isLive"),
            )
        },
        (0 until cutoffs.length()).map { cutoffs.getJSONObject(it) }.map {
            // Cutoffs use the same defaults as ranks: a missing cutoffScore reads as 0 and shows
            // as 0.
            val score = it.optLong("cutoffScore")
            LeagueCutoffItem(it.optString("label"), it.optInt("pieceCount"), score, "%,d".format(score))
        },
    )
}

/**
 * Draws one rank: the number in a fixed 36 dp column, the nickname cut to one line with an
 * ellipsis, the handle with a LIVE marker when live, and the score text at the end.
 */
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
            // For uniqueId abc with isLive true this reads @abc · LIVE; when not live it reads
            // just @abc.
            Text("@${item.uniqueId}${if (item.isLive) " · LIVE" else ""}", color = sub, fontSize = 12.sp)
        }
        Text(item.scoreText, color = text, fontWeight = FontWeight.SemiBold)
    }
}
