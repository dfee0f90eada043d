package com.talravan.mobile.service

import com.talravan.mobile.data.GiftCatalogItem

// Items with a positive diamond price sort before those without one.
internal class DiamondPositiveFirstComparator : Comparator<GiftCatalogItem> {
    override fun compare(a: GiftCatalogItem, b: GiftCatalogItem): Int {
        fun score(item: GiftCatalogItem): Int = if (item.diamond > 0) 0 else 1
        return compareValues(score(a), score(b))
    }
}
