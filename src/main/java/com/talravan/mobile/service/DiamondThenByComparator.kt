/*
 * Orders catalog items by the wrapped comparator first; diamond price only breaks its ties.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.GiftCatalogItem

// Ascending by diamond price; items without a positive price go last.
internal class DiamondThenByComparator(
    private val thenBy: Comparator<GiftCatalogItem>,
) : Comparator<GiftCatalogItem> {
    override fun compare(a: GiftCatalogItem, b: GiftCatalogItem): Int {
        val base = thenBy.compare(a, b)
        if (base != 0) return base
        // Zero or negative prices become Int.MAX_VALUE, so an item priced 0 sorts after one priced
        // 500.
        fun positiveDiamond(item: GiftCatalogItem): Int = item.diamond.takeIf { it > 0 } ?: Int.MAX_VALUE
        return compareValues(
            positiveDiamond(a),
            positiveDiamond(b),
        )
    }
}
