/*
 * A content-type function that returns null for any item, so every row gets one shared type.
 */
package com.talravan.mobile


internal object HomeScreenItemsContentTypeDefault :
    Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
