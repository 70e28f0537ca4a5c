/*
 * Places a top-up order for the selected customer from the chosen top-up rule, then reloads that
 * customer into the view model. The rule's amount, company, country, currency and id are sent as
 * they are. Both a pay channel and a rule must be selected, or the task returns before any
 * request. Success ends with a success toast and onFinished. Failure shows a shift-not-open
 * message or a generic one.
 */
package com.fensaren.module_crm

import com.fensaren.data.order.exception.ShiftIsNotOpenException
import app.customer.state.TopUpState
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.data.crm.repository.createTopUpOrder
import com.fensaren.data.crm.repository.customerDetail

class ReloadCustomerTask(
    private val state: TopUpState,
    private val viewModel: CRMViewModel,
    private val onFinished: () -> Unit
) {
    suspend operator fun invoke() {
        ToastHelper.showLoading()
        // If either the pay channel or the rule is missing, the task returns early, after the
        // loading toast is already shown.
        val payChannel = state.payChannels.value ?: return
        val rule = state.rules.value ?: return

        val result = viewModel.crmRepository.createTopUpOrder(
            amount = rule.amount,
            company_id = rule.company_id,
            country = rule.country,
            currency = rule.currency,
            user_id = state.customer.value.user_id ?: "",
            // Prefer the channel enum, fall back to its name
            pay_channel_enum = payChannel.enum?.takeIf { it.isNotEmpty() } ?: payChannel.name,
            rule_id = rule.id,
            function_enum = ShopUtil.getShopId2(viewModel.shopRepository),
        )
        if (result.isSuccess) {
            // After the order, the customer is reloaded so the selected customer reflects the
            // top-up.
            val customerDetail = viewModel.crmRepository.customerDetail(
                user_id = state.customer.value.user_id!!,
            )
            // If the reload fails, it is ignored; success is still reported and onFinished still
            // runs.
            if (customerDetail.isSuccess) {
                viewModel.selectCustomer(customerDetail.getOrThrow())
            }
            ToastHelper.showDefaultSuccess()
            onFinished()
        } else {
            // ShiftIsNotOpenException gets its own message asking the user to start a shift; every
            // other failure shows the default one.
            if (result.exceptionOrNull() is ShiftIsNotOpenException) {
                ToastHelper.showFailure(R.string.please_start_shift)
            } else {
                ToastHelper.showDefaultFailure()
            }
        }
    }
}

/** Runs the rule top-up under the name CRMViewModel.reloadActiveCustomerByTopUp calls it by. */
internal suspend fun TopUpCustomerTask(state: TopUpState, viewModel: CRMViewModel, onFinished: () -> Unit) =
    ReloadCustomerTask(state, viewModel, onFinished)()
