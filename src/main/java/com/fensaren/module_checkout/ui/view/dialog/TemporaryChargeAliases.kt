package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.runtime.Composable
import kotlinx.coroutines.launch
import app.common.util.ToastHelper
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.calcSubtotal as subtotalOf
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/** The keyed text box of the discount/charge dialogs with [placeholder]; read-only unless [editable]. */
@JvmName("inputBoxContent")
@Composable
fun InputBox(content: String, placeholder: String = "0.00", editable: Boolean = true) =
    InputBox(text = content, hint = placeholder, enabled = editable)

/** The amount a discount/charge of [type] ("percent" or "amount") keyed in [calculatorModel] comes to. */
fun BillViewModel.calcDiscountAmount(type: String, calculatorModel: CalculatorOutputModel): CalcDiscountAmountResult =
    calcDiscountAmount(discountType = type, model = calculatorModel)

/** The keyed amount in minor units. */
val CalculatorOutputModel.amount: Long get() = getAmount()

/** A tip text that is already formatted. */
fun ToastHelper.showInfoRes(text: String) = showInfoText(text)

/** The order detail (the view model holds it as a plain value). */
val OrderDetailModel?.value: OrderDetailModel? get() = this

/** Subtotal of the bill at card ([isCardPayment]) or cash price. */
fun BillOrderModel.calcSubtotal(isCardPayment: Boolean): Long = subtotalOf(isCardPrice = isCardPayment)

/** Sets the state's value (the Java-style setter the pages call). */
fun <T> androidx.compose.runtime.MutableState<T>.setValue(value: T) {
    this.value = value
}

/** Sends the SMS receipt to [phone]; [onError] runs after a failure was shown. */
fun BillViewModel.confirmSmsReceipt(phone: String, onSuccess: () -> Unit, onError: () -> Unit) =
    com.fensaren.module_checkout.view_model.confirmSmsReceipt(this, phone, onSuccess, onError)

/**
 * Whether a pay method row may be picked: the member balance row ([itemName]) only while
 * [balanceEnabled]; the row is disabled otherwise.
 */
fun updateBalanceAvailability(viewModel: BillViewModel, itemName: String, balanceEnabled: Boolean): Boolean = balanceEnabled

/** Switches the main screen to its home page (the page-change event of the main activity). */
fun app.router.home.RouterHome.openHomePage() {
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch {
        app.common.ui.ToastManager.sendChangePageEvent("new_home")
    }
}

/** Fixed composable contents of the checkout dialogs. */
object ComposableSingletons {
    /** The tax exemption detail (TaxExemptDetailContent). */
    val detailContent: @Composable () -> Unit = { TaxExemptDetailContent() }
}
