/*
 * Function object that writes each new text value into the held search-text state.
 */
package com.talravan.mobile

internal class TypecastSearchTextChangeHandler(
    private val searchText: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchText.value = it
    }
}
