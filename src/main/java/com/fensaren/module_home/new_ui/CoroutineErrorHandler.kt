/*
 * A coroutine exception handler that drops uncaught exceptions from coroutines whose context holds
 * it, so they are not passed on.
 */
package com.fensaren.module_home.new_ui

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutine exception handler that ignores uncaught coroutine exceptions.
 */
class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    /**
     * Empty body: a failure that reaches here is discarded and the failed coroutine just ends.
     */
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        // Ignore
    }
}
