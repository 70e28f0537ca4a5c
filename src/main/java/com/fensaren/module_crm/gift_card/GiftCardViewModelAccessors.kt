package com.fensaren.module_crm.gift_card

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.module_common.model.LoadState

/*
 * GiftCardViewModel's state under the property names its screens read (the view model keeps it in
 * private fields behind getters and setters), and its calls under the screens' names.
 */

val GiftCardViewModel.giftCardRequest: GiftCardRequestModel
    get() = getGiftCardRequest()

val GiftCardViewModel.cardList
    get() = getCardList()

val GiftCardViewModel.pageState: MutableState<String>
    get() = getPageState()

val GiftCardViewModel.pageTitle: String
    get() = getPageTitle()

val GiftCardViewModel.loadState: MutableState<LoadState>
    get() = getLoadState()

val GiftCardViewModel.cardDetail: GiftCardDetailModel?
    get() = getCardDetail()

val GiftCardViewModel.frozenState: MutableState<Boolean>
    get() = getFrozenState()

val GiftCardViewModel.unactivatedState: MutableState<Boolean>
    get() = getUnactivatedState()

val GiftCardViewModel.sendCardTypeState: MutableState<String>
    get() = getSendCardTypeState()

val GiftCardViewModel.cardIndexState: MutableState<Int>
    get() = getCardIndexState()

/** The email / phone the card number is sent to. */
var GiftCardViewModel.cardNumberText: String
    get() = getCardNumberText()
    set(value) = setCardNumberText(value)

/** The custom-amount entry of the reload page is open. */
var GiftCardViewModel.processing: Boolean
    get() = isProcessing()
    set(value) = setProcessing(value)

var GiftCardViewModel.selectedDenominationIndex: Int
    get() = getSelectedDenominationIndex()
    set(value) = setSelectedDenominationIndex(value)

val GiftCardViewModel.denominationList: List<Long>
    get() = getDenominationList()

/** A scanned code (from the common scan screen) is looked up as a digital card. */
fun GiftCardViewModel.handScanResult(value: Any?) {
    (value as? String)?.let { code -> checkCardNumber("digital", code) }
}

/** Same as [GiftCardViewModel.sendGiftCardNumber]. */
fun GiftCardViewModel.sendCardNumber(onDismissRequest: () -> Unit) = sendGiftCardNumber(onDismissRequest)

/**
 * Checkout with the card: [isSalesAllowed] = the card covers only part of the amount (mix
 * payment), [isBalanceExists] = its balance covers all of it (check out at once). [goBack] (the
 * customer display's confirm) works both out from the card's balance and the amount to pay.
 */
fun GiftCardViewModel.confirm(isSalesAllowed: Boolean? = null, isBalanceExists: Boolean? = null, goBack: Boolean = false) {
    if (goBack) {
        val balance = getCardDetail()?.balance ?: 0L
        val checkoutAmount = getGiftCardRequest().checkoutAmount ?: 0L
        confirm(null, balance > 0 && balance < checkoutAmount, balance >= checkoutAmount)
    } else {
        confirm(null, isSalesAllowed, isBalanceExists)
    }
}

/** [CheckoutRepository.sendGiftCardNumber] under the gift card page's names: the card goes to [cardOwner]. */
suspend fun CheckoutRepository.sendGiftCardNumber(
    totalAmount: Long,
    cardNumber: String,
    currency: String,
    orderId: String,
    cardOwner: String,
    shopId: String,
) = sendGiftCardNumber(
    amount = totalAmount,
    cardNumber = cardNumber,
    currency = currency,
    orderId = orderId,
    sendNumber = cardOwner,
    shopId = shopId,
)

/** Same as [GiftCardViewModel.stopNfcReader]. */
fun GiftCardViewModel.stopNfcReader(context: android.app.Activity) = stopNfcReader(activity = context)
