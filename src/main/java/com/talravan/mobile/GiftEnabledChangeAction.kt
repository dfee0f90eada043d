/*
 * Handles the enabled toggle for a rule. It sets enabled to the new value on every rule whose gift
 * name matches this rule's, ignoring case, and passes the updated settings copy to onSettings.
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftRule

internal class GiftEnabledChangeAction(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
    private val rule: GiftRule,
) : (Boolean) -> Unit {
    /**
     * If both "Rose" and "rose" rules exist, both flip, and every other rule passes through
     * unchanged.
     */
    override fun invoke(value: Boolean) {
        onSettings(
            settings.copy(
                giftRules = settings.giftRules.map { ruleItem ->
                    if (ruleItem.giftName.equals(rule.giftName, ignoreCase = true)) ruleItem.copy(
                        enabled = value
                    ) else
                        ruleItem
                }
            )
        )
    }
}
