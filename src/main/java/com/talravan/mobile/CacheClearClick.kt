/*
 * Click handler that clears the app cache, writes the freed size into the shared cache message
 * state, and then shows a short toast.
 */
package com.talravan.mobile

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

internal class CacheClearClick(
    private val context: Context,
    private val cacheMessage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val bytes = clearTalraVanCache(context)
        cacheMessage.value = "캐시를 삭제했습니다. 정리 용량: " + formatCacheSize(bytes)
        Toast.makeText(context, "캐시를 삭제했습니다.", Toast.LENGTH_SHORT).show()
    }
}
