/*
 * Holds the app's user settings as one immutable value and converts it to and from a JSON object
 * for storage. toJson writes most fields as flat keys, plus two arrays built from the toJson of
 * each GiftRule and GiftCatalogItem. fromJson reads them back through optional lookups whose
 * defaults match the constructor defaults. The two directions are not exact inverses: the stored
 * server URL is replaced on load, the login code and flag depend on rememberLogin, and several
 * session fields are never written.
 */
package com.talravan.mobile.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every field has a default, so AppSettings() is the fallback whenever stored data is absent or
 * unreadable. accessToken, creatorName, giftLabel, connectedAtEpochMs and eventLogUrl are not
 * written by toJson, so after a save and load they come back as their defaults.
 */
data class AppSettings(
    val serverUrl: String = TalraVanServer.relayUrl,
    val uniqueId: String = "",
    val ttsEnabled: Boolean = true,
    val ttsRate: Float = 1.0f,
    val ttsLanguage: String = "ko-KR",
    val ttsVoiceName: String = "",
    val ttsVolume: Float = 1.0f,
    val chatTtsMinTeamLevel: Int = 0,
    val excludeEmojiFromTts: Boolean = false,
    val mediaVolume: Float = 1.0f,      // 미디어 출력 볼륨
    val autoReconnect: Boolean = true,  // 자동 재접속
    val themeMode: String = "light",
    val chatFontScale: Float = 1.0f,    // 글자 크기 배율
    val floatingEnabled: Boolean = true,            // 플로팅 창 사용
    val floatingMenuEnabled: Boolean = true,        // 플로팅 메뉴 사용
    val floatingHostInfoEnabled: Boolean = true,    // 플로팅 창에 호스트 정보 표시
    // ── 로그인 ─────────────────────────────────────────────
    val loginId: String = "",
    val loginCode: String = "",
    val rememberLogin: Boolean = false,
    val isLoggedIn: Boolean = false,
    val loginEndDate: String = "",
    val loginRemainingText: String = "",
    val aiVideoCredits: Double = 0.0,
    val creditPerChar: Double = 0.04,
    val creditAuthority: String = "",
    val typecastTtsEnabled: Boolean = false,
    val typecastVoiceId: String = "",
    val typecastVoiceName: String = "",
    val typecastRandomVoice: Boolean = false,
    val typecastGender: String = "all",
    val typecastLanguage: String = "ko",
    val rouletteReadEnabled: Boolean = true,
    val rouletteOverlayEnabled: Boolean = true,
    val giftRules: List<GiftRule> = emptyList(),
    val giftCatalog: List<GiftCatalogItem> = emptyList(),
    val accessToken: String = "",
    val creatorName: String = "",
    val giftLabel: String = "",
    val connectedAtEpochMs: Double = 0.0,
    val eventLogUrl: String = "",
) {
    // Builds a new JSONObject on each call. Apart from serverUrl, its keys are the ones fromJson
    // reads, so renaming a key here without renaming it there makes that setting fall back to its
    // default on the next load.
    fun toJson(): JSONObject {
        val root = JSONObject()
        root.put("serverUrl", serverUrl)
        root.put("uniqueId", uniqueId)
        root.put("ttsEnabled", ttsEnabled)
        root.put("ttsRate", ttsRate)
        root.put("ttsLanguage", ttsLanguage)
        root.put("ttsVoiceName", ttsVoiceName)
        root.put("ttsVolume", ttsVolume)
        root.put("chatTtsMinTeamLevel", chatTtsMinTeamLevel)
        root.put("excludeEmojiFromTts", excludeEmojiFromTts)
        root.put("mediaVolume", mediaVolume)
        root.put("autoReconnect", autoReconnect)
        root.put("themeMode", themeMode)
        root.put("chatFontScale", chatFontScale)
        root.put("floatingEnabled", floatingEnabled)
        root.put("floatingMenuEnabled", floatingMenuEnabled)
        root.put("floatingHostInfoEnabled", floatingHostInfoEnabled)
        // loginId is kept even when rememberLogin is false; only the code and the logged-in flag
        // are cleared.
        root.put("loginId", loginId)
        // 로그인 유지가 꺼져 있으면 코드와 로그인 상태를 저장하지 않음
        root.put("loginCode", if (rememberLogin) loginCode else "")
        root.put("rememberLogin", rememberLogin)
        root.put("isLoggedIn", if (rememberLogin) isLoggedIn else false)
        root.put("loginEndDate", loginEndDate)
        root.put("loginRemainingText", loginRemainingText)
        root.put("aiVideoCredits", aiVideoCredits)
        root.put("creditPerChar", creditPerChar)
        root.put("creditAuthority", creditAuthority)
        root.put("typecastTtsEnabled", typecastTtsEnabled)
        root.put("typecastVoiceId", typecastVoiceId)
        root.put("typecastVoiceName", typecastVoiceName)
        root.put("typecastRandomVoice", typecastRandomVoice)
        root.put("typecastGender", typecastGender)
        root.put("typecastLanguage", typecastLanguage)
        root.put("rouletteReadEnabled", rouletteReadEnabled)
        root.put("rouletteOverlayEnabled", rouletteOverlayEnabled)
        // Gift rules and catalog entries are written in list order, one object per element, so
        // fromJson restores them in the same order.
        val rulesArray = JSONArray()
        giftRules.forEach { rulesArray.put(it.toJson()) }
        root.put("giftRules", rulesArray)
        val catalogArray = JSONArray()
        giftCatalog.forEach { catalogArray.put(it.toJson()) }
        root.put("giftCatalog", catalogArray)
        return root
    }

    companion object {
        /**
         * Null, empty or whitespace-only input returns defaults without attempting to parse.
         */
        fun fromJson(json: String?): AppSettings {
            if (json.isNullOrBlank()) return AppSettings()
            // runCatching wraps the whole parse, so malformed JSON, or a single array element that
            // is not an object, discards every setting rather than just the bad entry.
            return runCatching {
                val obj = JSONObject(json)
                // A missing or non-array key is treated as an empty list rather than as an error.
                val rulesArray = obj.optJSONArray("giftRules") ?: JSONArray()
                val rules = buildList {
                    for (index in 0 until rulesArray.length()) {
                        // getJSONObject throws on a non-object element, which sends control to the
                        // getOrElse fallback below.
                        add(GiftRule.fromJson(rulesArray.getJSONObject(index)))
                    }
                }
                val catalogArray = obj.optJSONArray("giftCatalog") ?: JSONArray()
                val catalog = buildList {
                    for (index in 0 until catalogArray.length()) {
                        add(GiftCatalogItem.fromJson(catalogArray.getJSONObject(index)))
                    }
                }
                // serverUrl always comes from TalraVanServer.relayUrl, so the saved value is
                // ignored. chatTtsMinTeamLevel is clamped to 0..50, so a stored 80 loads as 50 and
                // -3 loads as 0. When neither credit key holds a number, aiVideoCredits becomes
                // 0.0. Float settings are read as doubles and narrowed with toFloat.
                AppSettings(
                    serverUrl = TalraVanServer.relayUrl,
                    uniqueId = obj.optString("uniqueId", ""),
                    ttsEnabled = obj.optBoolean("ttsEnabled", true),
                    ttsRate = obj.optDouble("ttsRate", 1.0).toFloat(),
                    ttsLanguage = obj.optString("ttsLanguage", "ko-KR"),
                    ttsVoiceName = obj.optString("ttsVoiceName", ""),
                    ttsVolume = obj.optDouble("ttsVolume", 1.0).toFloat(),
                    chatTtsMinTeamLevel = obj.optInt("chatTtsMinTeamLevel", 0).coerceIn(0, 50),
                    excludeEmojiFromTts = obj.optBoolean("excludeEmojiFromTts", false),
                    mediaVolume = obj.optDouble("mediaVolume", 1.0).toFloat(),
                    autoReconnect = obj.optBoolean("autoReconnect", true),
                    themeMode = obj.optString("themeMode", "light"),
                    chatFontScale = obj.optDouble("chatFontScale", 1.0).toFloat(),
                    floatingEnabled = obj.optBoolean("floatingEnabled", true),
                    floatingMenuEnabled = obj.optBoolean("floatingMenuEnabled", true),
                    floatingHostInfoEnabled = obj.optBoolean("floatingHostInfoEnabled", true),
                    loginId = obj.optString("loginId", ""),
                    loginCode = obj.optString("loginCode", ""),
                    rememberLogin = obj.optBoolean("rememberLogin", false),
                    isLoggedIn = obj.optBoolean("isLoggedIn", false),
                    loginEndDate = obj.optString("loginEndDate", ""),
                    loginRemainingText = obj.optString("loginRemainingText", ""),
                    // "AIVideoCredits" 키도 대체값으로 읽음
                    aiVideoCredits = obj.optDouble("aiVideoCredits", obj.optDouble("AIVideoCredits", 0.0)),
                    creditPerChar = obj.optDouble("creditPerChar", 0.04),
                    creditAuthority = obj.optString("creditAuthority", ""),
                    typecastTtsEnabled = obj.optBoolean("typecastTtsEnabled", false),
                    typecastVoiceId = obj.optString("typecastVoiceId", ""),
                    typecastVoiceName = obj.optString("typecastVoiceName", ""),
                    typecastRandomVoice = obj.optBoolean("typecastRandomVoice", false),
                    typecastGender = obj.optString("typecastGender", "all"),
                    typecastLanguage = obj.optString("typecastLanguage", "ko"),
                    rouletteReadEnabled = obj.optBoolean("rouletteReadEnabled", true),
                    rouletteOverlayEnabled = obj.optBoolean("rouletteOverlayEnabled", true),
                    giftRules = rules,
                    giftCatalog = catalog,
                )
            }.getOrElse {
                // The default instance also clears login state and empties both gift lists, since
                // nothing from the failed parse is kept.
                AppSettings()
            }
        }
    }
}
