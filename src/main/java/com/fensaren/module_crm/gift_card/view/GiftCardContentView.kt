/*
 * Renders one gift card screen at a time, chosen by the string page state held in
 * GiftCardViewModel, inside a box that fills the available space. Each screen gets the caller's
 * finish callback. The scan and reload states add extra view model calls around their screens.
 */
package com.fensaren.module_crm.gift_card.view

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import com.fensaren.module_crm.gift_card.*

@Composable
fun GiftCardContentView(onFinish: () -> Unit){
    val mGiftCardViewModel: GiftCardViewModel = viewModel()
    // A state string that matches none of the branches below leaves the box empty.
    val state: String = mGiftCardViewModel.getPageState().value
    // The cast requires this composable to be hosted directly in an Activity context, since the
    // NFC stop call needs it.
    val context = LocalContext.current as Activity
    Box(modifier = Modifier.fillMaxSize()) {
        when(state){
            "ViewPageSelect" -> GiftCardSelectView(onFinish)
            "ViewPageCheckBalance" -> GiftCardCheckBalanceView(onFinish)
            "ViewPageInput" -> GiftCardInputView(onFinish)
            "ViewPageScan" -> {
                GiftCardScanView {
                    // The NFC reader is stopped before finishing so it does not keep running after
                    // the scan screen is left.
                    mGiftCardViewModel.stopNfcReader(context = context)
                    onFinish()
                }
            }
            "ViewPageCheckout" -> {
                checkoutView(onFinish)
            }
            "ViewPageSendCardNumber" -> {
                GiftCardSendCardNumber(onFinish)
            }
            "ViewPageSendCardNumberSelect" -> {
                GiftCardSendCardNumberSelect(onFinish)
            }
            "ViewPageReload" -> {
                GiftCardReloadView(onFinish)
                // Drawn after the reload view in the same Box, so the custom amount view sits on
                // top of it while processing is set.
                if(mGiftCardViewModel.isProcessing()){
                    GiftCardReloadCustomAmountView{
                        // Clearing the flag on dismiss removes the overlay on the next
                        // recomposition.
                        mGiftCardViewModel.setProcessing(false)
                    }
                }

            }
        }
    }
}
