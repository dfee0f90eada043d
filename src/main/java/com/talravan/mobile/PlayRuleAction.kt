/*
 * Starts playback of one rule through LiveForegroundService, identified by the rule's gift id and
 * gift name.
 */
package com.talravan.mobile

import android.content.Context
import com.talravan.mobile.data.GiftRule
import com.talravan.mobile.service.LiveForegroundService

internal class PlayRuleAction(
    private val context: Context,
    private val rule: GiftRule,
) : () -> Unit {
    override fun invoke() {
        LiveForegroundService.startPlayRule(context, rule.giftId, rule.giftName)
    }
}
