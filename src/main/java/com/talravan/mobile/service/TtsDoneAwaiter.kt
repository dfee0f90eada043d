package com.talravan.mobile.service

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

private class TtsDoneAwaiter(
    private val done: CompletableDeferred<Boolean>
) : suspend CoroutineScope.() -> Boolean {
    /**
     * Suspends until done is completed and returns its value; exceptional completion rethrows
     * here.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean = done.await()
}
