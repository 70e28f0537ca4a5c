package com.fensaren.module_common.ext

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult

/**
 * Each error goes to handleRequestError with this ViewModel and the fixed showToast flag.
 */
internal fun ViewModel.requestErrorHandler(showToast: Boolean): (ApiResult.Error) -> Unit = { error ->
    handleRequestError(this, showToast, error)
}
