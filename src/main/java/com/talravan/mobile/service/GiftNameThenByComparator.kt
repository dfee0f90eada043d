package com.talravan.mobile.service

import com.talravan.mobile.data.GiftCatalogItem

internal class GiftNameThenByComparator<T>(
    private val thenBy: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // thenBy decides first; on its ties, names compare case-insensitively via lowercase().
        val base = thenBy.compare(a, b)
        if (base != 0) return base
        return compareValues(
            (a as GiftCatalogItem).giftName.lowercase(),
            (b as GiftCatalogItem).giftName.lowercase(),
        )
    }
}
