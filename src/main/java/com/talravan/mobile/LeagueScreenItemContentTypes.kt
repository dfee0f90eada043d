/*
 * Maps a lazy list index to the content type of the item at that index.
 */
package com.talravan.mobile

internal class LeagueScreenItemContentTypes(
    private val contentType: (Any) -> Any?,
    private val items: List<LeagueRankItem>
) : (Int) -> Any? { override fun invoke(i: Int): Any? = contentType(items[i]) }
