package com.fensaren.module_common.ext

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_delivery.common.ext.requestOrErrorModel

/**
 * Each error goes to handleRequestError with this ViewModel and the fixed showToast flag.
 */
internal fun ViewModel.requestErrorHandler(showToast: Boolean): (ApiResult.Error) -> Unit = { error ->
    handleRequestError(showToast = showToast, error = error)
}

/**
 * Runs [api] with the common error handling: a failure is handled (and toasted when [showToast])
 * by handleRequestError, and the reply is returned as it came, or as a new T carrying the error
 * code and message when the call gave none.
 */
internal suspend inline fun <reified T> ViewModel.request(
    showToast: Boolean = true,
    crossinline api: suspend () -> T
): T = requestOrErrorModel(requestErrorHandler(showToast), api)
