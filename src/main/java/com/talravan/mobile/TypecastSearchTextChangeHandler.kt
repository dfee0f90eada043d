package com.talravan.mobile

/**
 * Stores every edit exactly as typed; no trimming or filtering happens here.
 */
private class TypecastSearchTextChangeHandler(
    private val searchText: androidx.compose.runtime.MutableState<String>,
) : kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    override fun invoke(it: String) {
        searchText.value = it
    }
}
