/*
 * Orders rules by their lowercased effectiveRuleDisplayName, so "apple" sorts before "Banana".
 */
package com.talravan.mobile

import com.talravan.mobile.data.GiftRule

internal class RuleNameComparator : Comparator<GiftRule> {
    override fun compare(a: GiftRule, b: GiftRule): Int = compareValues(
        effectiveRuleDisplayName(a).lowercase(),
        effectiveRuleDisplayName(b).lowercase()
    )
}
