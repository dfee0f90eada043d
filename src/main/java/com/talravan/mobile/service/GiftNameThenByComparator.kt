/*
 * Orders catalog items by the wrapped comparator first, then by gift name ignoring letter case.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.GiftCatalogItem

internal class GiftNameThenByComparator(
    private val thenBy: Comparator<GiftCatalogItem>,
) : Comparator<GiftCatalogItem> {
    override fun compare(a: GiftCatalogItem, b: GiftCatalogItem): Int {
        val base = thenBy.compare(a, b)
        if (base != 0) return base
        // Lowercasing makes "Rose" and "rose" compare equal.
        return compareValues(
            a.giftName.lowercase(),
            b.giftName.lowercase(),
        )
    }
}
