package com.talravan.mobile.service

import com.talravan.mobile.data.GiftCatalogItem

// Items with a positive diamond price sort before those without one.
internal class DiamondPositiveFirstComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Casts to GiftCatalogItem, so any other element type throws ClassCastException.
        fun score(item: T): Int = if ((item as GiftCatalogItem).diamond > 0) 0 else 1
        return compareValues(score(a), score(b))
    }
}
