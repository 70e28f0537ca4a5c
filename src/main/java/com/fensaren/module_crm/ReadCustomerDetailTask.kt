/*
 * Reads a member card and publishes the result as an event under the given name. NFC card-number
 * events are re-emitted with the raw card number. Any other event looks the card up through the
 * repository and emits the returned customer. The optional callback gets true when an event was
 * emitted and false when the lookup failed or found no user id.
 */
package com.fensaren.module_crm

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import app.common.ui.SecondaryEventHolder
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.data.crm.repository.customerDetailFromMemberCard

class ReadCustomerDetailTask(
    private val eventName: String,
    private val cardNumber: String,
    private val callback: ((Boolean) -> Unit)?,
    private val viewModel: CRMViewModel,
) {
    suspend operator fun invoke() {
        ToastHelper.showLoadingRes(R.string.card_Information_reading)
        // NFC card number events are forwarded with the raw card number
        if (eventName.contains("crm_event_nfc_card_number")) {
            SecondaryEventHolder.eventFlow.emitWithDebugLog(EventModel(eventName, cardNumber))
            ToastHelper.cancelToast()
            callback?.invoke(true)
            return
        }
        val result = viewModel.crmRepository.customerDetailFromMemberCard(
            cardNumber = cardNumber,
            function_enum = ShopUtil.getShopId2(viewModel.shopRepository),
        )
        // A failed lookup cancels the loading toast and reports false without emitting anything.
        if (result.isFailure) {
            ToastHelper.cancelToast()
            callback?.invoke(false)
            return
        }
        // A successful response without a user id counts as no customer found.
        if (result.getOrThrow().user_id.isNullOrEmpty()) {
            ToastHelper.cancelToast()
            callback?.invoke(false)
            return
        }
        SecondaryEventHolder.eventFlow.emitWithDebugLog(
            EventModel(eventName, result.getOrThrow())
        )
        ToastHelper.showInfoRes(R.string.card_reading_completed)
        callback?.invoke(true)
    }
}
