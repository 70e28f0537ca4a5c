package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.runtime.Composable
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
