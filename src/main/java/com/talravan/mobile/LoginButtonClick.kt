/*
 * Login button handler that only validates input and raises a request flag in shared state; it
 * does not perform the login itself.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class LoginButtonClick(
    private val idState: MutableState<String>,
    private val loginMessageState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val pendingLoginState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A blank ID, including one made only of spaces, sets the prompt message and never
        // requests a login.
        if (idState.value.isBlank()) {
            loginMessageState.value = "ID를 입력하세요."
        } else {
            // Clicks during loading are ignored, and this handler only ever sets the flag to true.
            if (!isLoadingState.value) {
                pendingLoginState.value = true
            }
        }
    }
}
