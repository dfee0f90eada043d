package com.talravan.mobile.data

/**
 * The host of the app's own servers (the JUSS relay on 9010, the auth/Typecast/log server on
 * 8099). The JVM system property talravan.host points them at another machine; on a device it is
 * unset and the code's address stands. With it set, the outside sites the app calls by name are
 * looked for on that host too, each at its own port.
 */
object TalraVanServer {
    private val hostSetting: String? = System.getProperty("talravan.host")
    val host: String = hostSetting ?: "203.0.113.10"
    val relayUrl: String get() = "http://$host:9010"
    val authUrl: String get() = "http://$host:8099"
    /** The sound library site (MyInstants). */
    val soundLibraryUrl: String get() = if (hostSetting == null) "https://www.myinstants.com" else "http://$host:9020"
    /** The Typecast API, called straight with the key the server hands out. */
    val typecastApiUrl: String get() = if (hostSetting == null) "https://api.typecast.ai" else "http://$host:9030"
}
