/*
 * Implements the function type (ApiResult.Error) -> Unit, so an instance can be passed wherever an
 * error callback lambda is expected; it forwards each error to handleRequestError with its
 * showToast flag.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.ext.handleRequestError
import com.fensaren.module_common.model.ApiResult

class LoginErrorHandler(private val viewModel: ViewModel, private val showToast: Boolean) :
    (ApiResult.Error) -> Unit {
    override fun invoke(error: ApiResult.Error) {
        viewModel.handleRequestError(showToast, error)
    }
}
