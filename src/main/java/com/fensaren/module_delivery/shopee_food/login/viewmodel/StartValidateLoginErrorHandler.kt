/*
 * Acts as a function over an API error, forwarding it with the toast flag chosen at construction
 * to the view model's shared request-error handler.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.ext.handleRequestError
import com.fensaren.module_common.model.ApiResult

class StartValidateLoginErrorHandler(private val viewModel: ViewModel, private val showToast: Boolean) :
    (ApiResult.Error) -> Unit {
    override fun invoke(error: ApiResult.Error) {
        viewModel.handleRequestError(showToast, error)
    }
}
