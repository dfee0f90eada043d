/*
 * Suspends the caller until the wrapped deferred completes, then returns its Boolean result.
 */
package com.talravan.mobile.service

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class TtsDoneAwaiter(
    private val done: CompletableDeferred<Boolean>
) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean = done.await()
}
