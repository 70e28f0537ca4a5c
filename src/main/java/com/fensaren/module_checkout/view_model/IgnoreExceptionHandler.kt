/*
 * Coroutine exception handler that does nothing with the exceptions it receives. It is registered
 * under whatever key the caller passes in.
 */
package com.fensaren.module_checkout.view_model

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class IgnoreExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) { // exceptions are deliberately swallowed
    }
}
