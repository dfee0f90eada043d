/*
 * Deletes every rule whose gift name matches this rule's, ignoring case, and sends the settings
 * copy to onSettings. If nothing matches, an equal list is sent.
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftRule

internal class RemoveGiftRuleAction(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
    private val rule: GiftRule,
) : () -> Unit {
    override fun invoke() {
        onSettings(settings.copy(giftRules = settings.giftRules.filterNot { ruleItem ->
            ruleItem.giftName.equals(rule.giftName, ignoreCase = true)
        }))
    }
}
