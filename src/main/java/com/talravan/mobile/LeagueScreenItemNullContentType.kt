package com.talravan.mobile

/**
 * Content type that yields null for every item, so all rows share one content type.
 */
internal object LeagueScreenItemNullContentType : (Any) -> Any? { override fun invoke(item: Any): Nothing? = null }
