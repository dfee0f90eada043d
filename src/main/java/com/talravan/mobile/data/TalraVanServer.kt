package com.talravan.mobile.data

/**
 * The host of the app's own servers (the JUSS relay on 9010, the auth/Typecast/log server on
 * 8099). The JVM system property talravan.host points them at another machine; on a device it is
 * unset and the code's address stands.
 */
object TalraVanServer {
    val host: String = System.getProperty("talravan.host") ?: "203.0.113.10"
    val relayUrl: String get() = "http://$host:9010"
    val authUrl: String get() = "http://$host:8099"
}
