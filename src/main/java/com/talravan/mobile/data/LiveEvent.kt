/*
 * A closed set of live events, so a when over LiveEvent can be exhaustive: status and error text,
 * chat comments with sender details, and gifts with repeat count and diamond value.
 */
package com.talravan.mobile.data

sealed class LiveEvent {
    data class Status(val message: String) : LiveEvent()
    data class Error(val message: String) : LiveEvent()
    data class Chat(
        val nickname: String,
        val uniqueId: String,
        val comment: String,
        val teamLevel: Int = 0
    ) : LiveEvent()
    data class Gift(
        val nickname: String,
        val uniqueId: String,
        val giftName: String,
        val repeatCount: Int,
        val diamond: Int,
        val giftId: String = "",
        val imageUrl: String = ""
    ) : LiveEvent()
}
