/*
 * Toggle callback that stores each new remember-login choice in rememberLoginState.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class RememberLoginToggle(private val rememberLoginState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        rememberLoginState.value = value
    }
}
