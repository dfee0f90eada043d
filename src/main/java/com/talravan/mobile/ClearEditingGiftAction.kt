/*
 * Callback that clears the gift under edit by writing null into the shared state.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState
import com.talravan.mobile.data.GiftCatalogItem

internal class ClearEditingGiftAction(private val editingGift: MutableState<GiftCatalogItem?>) : () -> Unit {
    override fun invoke() {
        editingGift.value = null
    }
}
