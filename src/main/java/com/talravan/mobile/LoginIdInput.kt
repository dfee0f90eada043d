/*
 * Text field change callback that stores each new ID value in idState.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class LoginIdInput(private val idState: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        idState.value = value
    }
}
