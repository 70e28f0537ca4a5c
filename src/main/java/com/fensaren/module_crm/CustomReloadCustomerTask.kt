/*
 * Places a top-up order for the selected customer, using an amount typed on the calculator, then
 * reloads that customer into the view model. Unlike the rule-based top-up, the rule id is sent
 * empty, and company and country come from the current user. Success shows a success toast and
 * calls onFinished. Failure shows a shift-specific or generic failure toast instead.
 */
package com.fensaren.module_crm

import app.calculator.ui.AppendDigitAction
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import app.customer.state.TopUpState
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.data.crm.repository.createTopUpOrder
import com.fensaren.data.crm.repository.customerDetail

class CustomReloadCustomerTask(
    private val state: TopUpState,
    private val viewModel: CRMViewModel,
    private val onFinished: () -> Unit,
) {
    suspend operator fun invoke() {
        ToastHelper.showLoading()
        // The task needs a chosen pay channel; without one it returns before any request, after
        // the loading toast is already shown.
        val payChannel = state.payChannels.value ?: return

        // The amount is derived from the calculator's current output text, not from a top-up rule.
        val amount = AppendDigitAction.amountOf(state.calculatorOutput.value)

        val result = viewModel.crmRepository.createTopUpOrder(
            amount = amount,
            company_id = viewModel.currentUser()?.supplierId ?: "",
            country = viewModel.currentUser()?.country ?: "",
            currency = MoneyFormatter.currencySymbol,
            user_id = state.customer.value.user_id ?: "",
            // Prefer the channel enum, fall back to its name
            pay_channel_enum = payChannel.enum?.takeIf { it.isNotEmpty() } ?: payChannel.name,
            rule_id = "",
            function_enum = ShopUtil.getShopId2(viewModel.shopRepository),
        )
        // After a successful order, the customer is fetched again so the selected customer shows
        // the new state.
        if (result.isSuccess) {
            val customerDetail = viewModel.crmRepository.customerDetail(
                user_id = state.customer.value.user_id!!,
            )
            // If the reload fails, it is ignored; the success toast and onFinished still follow.
            if (customerDetail.isSuccess) {
                viewModel.selectCustomer(customerDetail.getOrThrow())
            }
            ToastHelper.showDefaultSuccess()
            onFinished()
        } else {
            // A shift that is not open gets its own message asking the user to start a shift.
            if (result.exceptionOrNull() is ShiftIsNotOpenException) {
                ToastHelper.showFailure(R.string.please_start_shift)
            } else {
                ToastHelper.showDefaultFailure()
            }
        }
    }
}

/** Runs the custom-amount top-up under the name CRMViewModel.reloadCustomerTags calls it by. */
internal suspend fun CustomerTagReloadTask(state: TopUpState, viewModel: CRMViewModel, onFinished: () -> Unit) =
    CustomReloadCustomerTask(state, viewModel, onFinished)()
