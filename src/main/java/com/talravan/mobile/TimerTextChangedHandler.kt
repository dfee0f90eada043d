package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class TimerTextChangedHandler(private val timerText: MutableState<String>) : (String) -> Unit {
    /**
     * For example, "1a2b345" becomes "1234", and input without digits becomes empty.
     */
    override fun invoke(it: String) {
        // Keep digits only, at most four of them.
        timerText.value = it.filter { char -> char.isDigit() }.take(4)
    }
}
