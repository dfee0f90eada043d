/*
 * Orders gift rules by gift name ignoring case, by lowercasing both names before comparing them.
 */
package com.talravan.mobile

import com.talravan.mobile.data.GiftRule
import java.util.Comparator

internal class GiftNameComparator : Comparator<GiftRule> {
    override fun compare(
        a: GiftRule,
        b: GiftRule,
    ): Int = compareValues(
        a.giftName.lowercase(),
        b.giftName.lowercase(),
    )
}
