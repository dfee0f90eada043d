package com.talravan.mobile

import kotlin.jvm.functions.Function1

/**
 * Returns null for every item, so all rows share one content type.
 */
internal object HomeScreenItemsContentTypeDefault :
    Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
