/*
 * Maps a lazy list index to the key of the item at that index.
 */
package com.talravan.mobile

internal class LeagueScreenItemKeys(
    private val key: (LeagueRankItem) -> Any,
    private val items: List<LeagueRankItem>
) : (Int) -> Any { override fun invoke(i: Int): Any = key(items[i]) }
