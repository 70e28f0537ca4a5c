/*
 * Works the same way as LoginErrorHandler: each ApiResult.Error goes to the view model's
 * handleRequestError, with showToast passed through unchanged.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.ext.handleRequestError
import com.fensaren.module_common.model.ApiResult

class LoginWithValidateCodeErrorHandler(private val viewModel: ViewModel, private val showToast: Boolean) :
    (ApiResult.Error) -> Unit {
    override fun invoke(error: ApiResult.Error) {
        viewModel.handleRequestError(showToast, error)
    }
}
