/*
 * Draws the customer-facing second checkout screen from a CDSModel. When displayInfo is set, the
 * page key from the view model's screen2 navigation selects which page to show. Otherwise a main
 * event screen shows the model's images and the view model's main event text. In both cases the
 * shared dialog, loading and toast overlays are added inside the same full-size Box.
 */
package com.fensaren.module_checkout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import overlay.CommonDialogForScreen2MainEvent
import overlay.CommonLoadingViewForScreen2MainEvent
import overlay.CommonToastForScreen2MainEvent
import mainevent.MainEventScreen
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ui.view.screen2.Screen2ConfirmCheckout
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.ui.view.screen2.Screen2WaitPay
import com.fensaren.module_checkout.ui.view.screen2.TipSelect
import com.fensaren.module_checkout.ui.view.screen2.billSuccess
import com.fensaren.module_checkout.ui.view.screen2.showBillSuccessAction
import com.fensaren.module_checkout.ui.view.screen2.showContinuePay
import com.fensaren.module_checkout.ui.view.screen2.showPaymentFail
import com.fensaren.module_checkout.view_model.hasGiftCardBalance
import com.fensaren.module_crm.gift_card.view.Screen2GiftCardSwipeCard

@Composable
fun PresentationContent(
    model: CDSModel,
    activity: BillActivity
) {

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        if (model.displayInfo) {
            // A key that matches none of the checks below leaves the page area empty, though the
            // overlays are still drawn.
            val pageKey = activity.billViewModel.screen2Navigation().currentPage().value
            if (pageKey == Screen2PageKeys.confirmPrice) {
                // On the confirm page, a gift card balance replaces the usual confirmation with
                // the gift card swipe prompt.
                if(hasGiftCardBalance(activity.billViewModel)) {
                    // The amount falls back to 0 when there is no selected payment, no calculator
                    // output or no amount.
                    Screen2GiftCardSwipeCard(R.string.gift_card_paying_with, activity.billViewModel.selectedPayment().value?.calculatorOutputModel?.value?.amount ?: 0)
                } else Screen2ConfirmCheckout(activity.billViewModel, activity.billViewModel.screen2Navigation(), activity.crmViewModel)
            } else if (pageKey == Screen2PageKeys.selectTip) {
                TipSelect(activity.billViewModel)
            } else if (pageKey == Screen2PageKeys.waitPay) {
                Screen2WaitPay(activity.billViewModel)
            } else if (pageKey == Screen2PageKeys.continuePay) {
                activity.billViewModel.showContinuePay()
            } else if (pageKey == Screen2PageKeys.success) {
                billSuccess(activity.billViewModel.billSuccessInfo(), false)
            } else if (pageKey == Screen2PageKeys.successAction) {
                activity.billViewModel.showBillSuccessAction(activity.crmViewModel)
            } else if (pageKey == Screen2PageKeys.payFail) {
                // Retry and reset are passed as references to the activity's own methods, so the
                // failure page calls reload or resetOrder on this activity.
                showPaymentFail(
                    activity.billViewModel.payFailInfo(),
                    activity::reload,
                    activity::resetOrder
                )
            }
        } else {
            MainEventScreen(
                activity.billViewModel.mainEventState(),
                model.images,
                activity.billViewModel.mainEventText().value
            )
        }

        // A Box stacks later children on top, so these overlays come after either branch and sit
        // above the page or main event screen.
        CommonDialogForScreen2MainEvent()

        CommonLoadingViewForScreen2MainEvent()

        CommonToastForScreen2MainEvent()
    }
}
