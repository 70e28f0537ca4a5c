package com.fensaren.module_crm.nfc

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ui.SecondaryEventHolder
import app.common.util.ToastHelper
import app.shift.ShopSettingsStore
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_crm.R
import kotlinx.coroutines.launch

/**
 * The member card reader page (/module_crm/nfc_scan_page). A card number read is handed back on the
 * channel the caller named: channels "crm_event_nfc_card_number..." get the raw card number, any
 * other channel (the choose-customer ones) gets the customer the card belongs to.
 */
class NfcScanViewModel(
    private val crmRepository: CRMRepository,
) : ViewModel() {

    /** The reader is busy with a card (a lookup is running). */
    val reading = mutableStateOf(false)

    /** The number typed by a keyboard-wedge reader. */
    val input = mutableStateOf("")

    /**
     * Handles one card: sends the result to [target] (the screen that opened the reader) under
     * [channelName] and calls [onDone] with true, or shows the failure and calls it with false.
     */
    fun onCardRead(channelName: String, cardNumber: String, target: String, onDone: (Boolean) -> Unit) {
        if (cardNumber.isEmpty() || reading.value) return
        reading.value = true
        viewModelScope.launch {
            try {
                if (channelName.contains("crm_event_nfc_card_number")) {
                    SecondaryEventHolder.eventFlow.emitWithDebugLog(EventModel(channelName, cardNumber, target))
                    onDone(true)
                    return@launch
                }
                ToastHelper.showLoading(R.string.card_Information_reading)
                val shopId = ShopSettingsStore.currentUser.value?.shopId ?: ""
                val customer = crmRepository.customerDetailFromMemberCard(cardNumber, shopId).getOrNull()
                ToastHelper.cancelToast()
                if (customer?.user_id.isNullOrEmpty()) {
                    ToastHelper.showErrorRes(R.string.invalid_number)
                    onDone(false)
                } else {
                    SecondaryEventHolder.eventFlow.emitWithDebugLog(EventModel(channelName, customer, target))
                    ToastHelper.showInfoRes(R.string.card_reading_completed)
                    onDone(true)
                }
            } finally {
                reading.value = false
                input.value = ""
            }
        }
    }
}
