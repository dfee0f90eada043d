package com.talravan.mobile

/**
 * Key selector that yields null for every item, supplying no stable key.
 */
internal object LeagueScreenItemNoKey : (Any) -> Any? { override fun invoke(item: Any): Nothing? = null }
