/*
 * Extends BillViewModel with the checkout screen's bill arithmetic, payment-choice checks and
 * receipt sending. Most amounts pass through calculateUnpaidRemaining. It takes the bill's to-pay
 * price, subtracts the dual-price gap from calculateToPayAmount and the customer's points value,
 * and clamps the result at zero; the round-down, coverage, maximum-amount and points checks are
 * built on it. Whether card price applies is decided by mustUseCardPriceForBill, which can call
 * isPointsCoveringPayable, and that function passes its own card-price flag to
 * calculateUnpaidRemaining instead of using the default that would call back in. State lives on
 * the view model (selected payment, bill order models, customer, gift card detail, receipt models)
 * and changes go out through Compose state values and refresh and notify calls. Network work,
 * namely gift card lookups and SMS and email receipts, runs in viewModelScope coroutines and
 * reports back through toasts, dialogs and state flags.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.shift.ShopSettingsStore
import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.FeeV2AdditionalCostModel
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.BillModel
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.checkout.model.getPointsRedeemed
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.model.calculatePointsForAmount
import com.fensaren.data.crm.model.calculatePointsNeededForAmount
import com.fensaren.data.crm.model.canUsePointsPayment
import com.fensaren.data.crm.model.maxRedeemablePoints
import com.fensaren.data.order.exception.SmsQuotaErrorException
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.isOrderCompleted
import com.fensaren.data.order.model.detail_v2.toPlain
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.AdditionalCostModel
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.getAmount
import com.fensaren.module_checkout.model.getGiftCardModels
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.model.getRoundDownPriceString
import com.fensaren.module_checkout.model.getSalePriceBeforeTax
import com.fensaren.module_checkout.model.getToPayPrice
import com.fensaren.module_checkout.model.hasDualPrice
import com.fensaren.module_checkout.model.isCreatedOrder
import com.fensaren.module_checkout.model.mustUseCardPrice
import com.fensaren.module_checkout.model.transformNewFeeCalcOrderDiscountDishModelList
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialogType
import com.fensaren.project_common.net.CommonApiException
import app.payment.PayChannelFormatter
import app.payment.RoundDownCalculator
import decimal.DecimalMath
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.calculator.ui.CalculatorOutputHelper
import app.common.ui.CommonConfirmParams
import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import app.customer.state.isCustomerReady
import app.util.DateFormatter
import app.util.FlavorUtil
import app.util.StringResources
import app.common.util.StringResUtils
import app.common.util.ToastHelper

/**
 * 初始化短信收据参数
 */
internal fun BillViewModel.initModelToSmsReceipt(
    checkoutRecordId: String,
    orderId: String,
    phoneNumber: String?,
    customerName: String?
) {
    // Runs in a coroutine, so the success and error flags below are set after the caller has
    // already returned.
    viewModelScope.launch {
        // Keeps digits only, so "+1 (234) 567" becomes "1234567"; a null number becomes an empty
        // string.
        val cleanedPhone = phoneNumber.orEmpty().filter { it.isDigit() }
        // The editable phone field gets the cleaned digits, while route keeps the number exactly
        // as passed in, separators included.
        val model = OrderSendSmsReceiptModel(
            order_id = orderId,
            phone_number = mutableStateOf(cleanedPhone),
            shop_id = ShopUtil.getShopId2(shopRepository),
            customer_name = customerName ?: "",
            route = phoneNumber ?: "",
            extend_id = checkoutRecordId,
            paper_type = "checkout"
        )
        sendSmsModel(model)
        // Reads smsReceiptInfo after sendSmsModel has been given the new model; an empty number
        // raises the error flag and anything else raises the success flag.
        if (smsReceiptInfo.phone_number.value.isNotEmpty()) {
            smsSuccessState.value = true
        } else {
            smsErrorState.value = true
        }
    }
}

/**
 * 是否选中双标现金价支付方式
 */
internal fun BillViewModel.isCashPriceSelected(): Boolean =
    selectedPayment.value?.dualPriceType == "cash_price"

/**
 * 是否需要混合支付（礼品卡）
 */
internal fun BillViewModel.needsMixPaymentForGiftCard(): Boolean {
    // Only applies while a gift card is the selected payment.
    if (selectedPayment.value?.getEnum() != "gift_card") return false
    // Earlier payments count only for an ongoing bill; for any other status they are ignored.
    val hasPayments = if (billOrderModel.status == "ongoing") {
        !billOrderModel.paymentInfoList.isNullOrEmpty()
    } else false
    val remaining = calculateUnpaidRemaining()
    val balance = giftCardDetail.value?.balance ?: 0L
    // Mixing is needed when the card has a positive balance that either falls short of the
    // remainder or must join earlier payments. A balance of 500 against 800 remaining gives true,
    // and a balance of 1000 against 800 with no prior payments gives false; a zero or unknown
    // balance always gives false.
    return balance > 0 && (remaining > balance || hasPayments)
}

/**
 * 员工订单是否属于其他员工
 */
internal fun BillViewModel.isEmployeeOrderNotOwned(
    checkoutOrderDetail: CheckoutOrderDetailModel?
): Boolean {
    val belongStaffId = checkoutOrderDetail?.belongStaffId
    val employeeId = checkoutOrderDetail?.employeeId
    // The check applies only when no belong-staff id is set, an employee id exists and ownerId is
    // null; in every other case the order counts as owned.
    if (belongStaffId.isNullOrEmpty() &&
        !employeeId.isNullOrEmpty() && ownerId == null
    ) {
        val currentUseId = ShopSettingsStore.currentUser.value?.userId
        // If no current user is loaded, its id is null, which differs from the non-empty employee
        // id, so the result is true.
        if (currentUseId != employeeId) {
            return true
        }
    }
    return false
}

/**
 * 是否为非礼品卡非COD订单
 */
internal fun BillViewModel.isNonGiftCardNonCodOrder(): Boolean =
    orderDetail?.is_gift_card() == false && orderDetail?.is_cod() == false

/**
 * 某支付方式是否使用了双标原价支付
 */
internal fun BillViewModel.hasCardPricePayment(paymentInfoModel: PaymentInfoModel): Boolean {
    // A recorded payment matches a method by its enum or by its payment name, and it counts only
    // when that method is tagged card_price.
    return paymentList.any { method ->
        (method.getEnum() == paymentInfoModel.payChannel
                || method.paymentName == paymentInfoModel.payChannel)
                && method.dualPriceType == "card_price"
    }
}

/**
 * 是否存在混合支付
 */
internal fun BillViewModel.isMixPaymentNeeded(): Boolean {
    // Prior payments count only on an ongoing bill with a non-empty payment list.
    val hasPayments = billOrderModel.status == "ongoing"
            && !billOrderModel.paymentInfoList.isNullOrEmpty()
    // With prior payments, the card-price decision is delegated to mustUseCardPriceForBill;
    // without them, the remainder is measured at card price.
    val toPay = calculateUnpaidRemaining(
        isUseCardPrice = if (hasPayments) mustUseCardPriceForBill() else true,
    )
    // Mixing is needed when a ready customer still leaves a positive remainder after points, or
    // whenever prior payments exist, whatever the customer state.
    return (customerState.isCustomerReady && toPay > 0) || hasPayments
}

/**
 * 某账单是否必须使用原价支付
 */
internal fun BillViewModel.mustUseCardPriceForBill(
    billOrder: BillOrderModel? = null
): Boolean {
    // Falls back to currentBillOrder when no bill is passed; if both are null, dual pricing counts
    // as disabled.
    val model = billOrder ?: currentBillOrder
    val dualPriceEnable = model?.dualPriceEnable?.value == true
    // Card price is forced when dual pricing is on, the chosen method is card_price and points do
    // not already cover the whole amount. isPointsCoveringPayable passes its own card-price flag
    // to calculateUnpaidRemaining instead of the default, which would call this function.
    if (dualPriceEnable &&
        selectedPayment.value?.dualPriceType == "card_price" &&
        !isPointsCoveringPayable()
    ) return true
    // Otherwise the answer comes from billOrderModel itself, not from the bill passed in.
    return billOrderModel.mustUseCardPrice()
}

/**
 * 是否双标混合支付
 */
internal fun BillViewModel.isDualPriceMixPayment(billModel: BillOrderModel): Boolean {
    // True only for a bill already flagged as mixed payment that has dual prices and has either
    // the cash price selected or a ready customer.
    return billModel.isMixPayment.value &&
            (isCashPriceSelected() || customerState.isCustomerReady) &&
            billModel.bill.hasDualPrice()
}

/**
 * 是否非线上订单来源
 */
internal fun BillViewModel.isNotOnlineOrderOrigin(): Boolean =
    orderDetail?.origin !in listOf(
        "applet",
        "online_ordering"
    )

/**
 * 计算器确认弹窗模型
 */
internal fun BillViewModel.updateCalculatorConfirmModel() {
    // The payment amount is refreshed before the calculator output and paidAmount are read into
    // the confirm model.
    updatePaymentAmount(FlavorUtil.resolveCountryCode())
    // Nothing is shown when no payment is selected or the selected payment has no calculator
    // output.
    selectedPayment.value?.calculatorOutputModel?.value?.let { billOutput ->
        val model = CheckoutConfirmModel(
            confirmInfoModel = billOutput,
            paymentName = selectedPayment.value?.getPaymentName() ?: "",
            paidAmount = paidAmount,
            commissionFeeAmount = billOrderModel.commissionFeeModel.value.amount,
            qrChargeName = selectedPayment.value?.sub_charge_name?.takeIf { it.isNotEmpty() } ?: "Credit card fee",
            points_payment_amount = getPointsPaymentAmount()
        )
        // Split bills use the split confirmation; everything else uses the normal one.
        if (isSplitBill()) showSplitCheckoutConfirm(model) else showCheckoutConfirm(model)
    }
}

/**
 * 积分抵扣是否足够支付全部未支付金额
 */
internal fun BillViewModel.isPointsCoveringPayable(): Boolean {
    val customerReady = customerState.isCustomerReady
    val hasPayments = billOrderModel.status == "ongoing"
            && !billOrderModel.paymentInfoList.isNullOrEmpty()
    // The card-price flag repeats the mustUseCardPriceForBill rule without its points check,
    // because that check is this very function; calling mustUseCardPriceForBill here could
    // re-enter it.
    val unpaidRemaining = calculateUnpaidRemaining(
        isUseCardPrice = if (hasPayments) {
            (currentBillOrder?.dualPriceEnable?.value == true &&
                    selectedPayment.value?.dualPriceType == "card_price") ||
                    billOrderModel.mustUseCardPrice()
        } else true,
        usePointsPayment = true
    )
    // Covering means a ready customer and a remainder after points of zero or less; since
    // calculateUnpaidRemaining clamps at zero, exactly zero is the usual match.
    return customerReady && unpaidRemaining <= 0L
}

/**
 * 获取账单抹零后的金额字符串
 */
internal fun BillViewModel.getRoundDownPriceString(bill: BillOrderModel): String =
    bill.getRoundDownPriceString(mustUseCardPriceForBill())

/**
 * 刷新混合支付状态与价格
 */
internal fun BillViewModel.refreshMixPaymentState(isMixPayment: Boolean) {
    // The customer-ready flag is written first because isMixPaymentNeeded below reads it.
    customerState.ready.value = isMixPayment
    resetBillState()
    // The mix flag is recomputed after the bill state reset; then the bill, the payment amount and
    // the method list are refreshed in that order.
    billOrderModel.isMixPayment.value = isMixPaymentNeeded()
    refreshBillOrder(billOrderModel)
    updatePaymentAmount(FlavorUtil.resolveCountryCode())
    refreshPaymentMethods()
}

/**
 * 显示礼品卡支付成功弹窗
 */
internal fun BillViewModel.showGiftCardPaymentSuccess() {
    // Returns without a dialog when no gift card detail or no card number is loaded.
    val detail = giftCardDetail.value ?: return
    val cardNum = detail.card_number ?: return
    val payableAmount = paidAmount
    // The tendered total is the calculator total plus its diffMoney, or zero when no payment is
    // selected.
    val totalFromPayment = if (selectedPayment.value != null) {
        CalculatorOutputHelper.total(selectedPayment.value!!.calculatorOutputModel.value) +
                selectedPayment.value!!.calculatorOutputModel.value.diffMoney
    } else 0L
    var changeAmount = totalFromPayment
    // Change is tendered minus paid, applied only when something was paid and the difference is
    // not negative. Tendered 5000 against paid 4200 gives 800; with paidAmount 0 the full tendered
    // total is reported; tendered 4000 against paid 4200 leaves change at 4000.
    if (paidAmount > 0L) {
        val diff = totalFromPayment - payableAmount
        if (diff >= 0L) changeAmount = diff
    }
    // Positional arguments fill the dialog's leading fields. The time is formatted from the
    // current clock, a fresh clock reading is passed as orderTime, and the paid amount is given
    // both as a string and as a number.
    val data = PaymentSuccessDialogTipsModel(
        changeAmount,
        PayChannelFormatter.formatPayChannel("gift_card"),
        "",
        "",
        DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
        "",
        false,
        "",
        currency = MoneyFormatter.currencySymbol,
        card_number = cardNum,
        card_type = "",
        orderTime = System.currentTimeMillis(),
        paid_amount = payableAmount.toString(),
        paid_amount_value = payableAmount
    )
    showPaymentSuccessDialog(data)
}

/**
 * 更新抹零后的金额
 */
internal fun BillViewModel.updateRoundDownPrice(isCardPrice: Boolean = false) {
    // When the round-down places setting is zero, the whole routine is skipped, including the
    // refresh at the end.
    if (MoneyFormatter.getRoundDownPlaces() == 0) return
    // Rounding applies only to cash payments, and only when isRoundDownEnabled allows it.
    val isRoundDown = when {
        selectedPayment.value?.getEnum() == "cash" -> isRoundDownEnabled()
        else -> false
    }
    // Without a current bill, nothing is changed or refreshed.
    val billOrder = currentBillOrder ?: return
    // A bar-tab pre-authorisation takes the round-down total from the order's checkout info (0
    // when absent) and leaves the card field untouched.
    if (orderDetail.barTabPreAuthPaying()) {
        billOrder.roundDownPrice.value =
            orderDetail?.bar_tab_info?.checkout_info?.round_down_total ?: 0L
    } else if (isRoundDown) {
        // Paid bills, bills with no selected payment and a missing rounding setting all keep their
        // current values.
        if (!billOrder.isPaid && selectedPayment.value != null) {
            roundingSetting.value?.let { setting ->
                if (billOrder.status == "ongoing") {
                    // Both fields are cleared before the remainder is measured. The ongoing case
                    // then writes the same rounded value to the cash and card fields, measured at
                    // whichever price mustUseCardPriceForBill picks.
                    billOrder.roundDownPrice.value = 0
                    billOrder.roundDownPriceCard.value = 0
                    val unpaidRemaining = calculateUnpaidRemaining(
                        isUseCardPrice = mustUseCardPriceForBill(),
                        withoutRoundDown = true
                    )
                    // RoundDownCalculator.round applies the setting's rule and unit to the
                    // unrounded remainder.
                    val priceWithoutRoundDown = RoundDownCalculator.round(
                        setting.rule, setting.unit, unpaidRemaining
                    )
                    billOrder.roundDownPrice.value = priceWithoutRoundDown
                    billOrder.roundDownPriceCard.value = priceWithoutRoundDown
                } else {
                    // For a bill that is not ongoing, the cash and card fields are rounded
                    // separately, from remainders measured at cash price and at card price.
                    val priceWithoutRoundDown = RoundDownCalculator.round(
                        setting.rule, setting.unit,
                        calculateUnpaidRemaining(
                            isUseCardPrice = false,
                            withoutRoundDown = true
                        )
                    )
                    val priceWithSpecialDiscount = RoundDownCalculator.round(
                        setting.rule, setting.unit,
                        calculateUnpaidRemaining(
                            isUseCardPrice = true,
                            withoutRoundDown = true
                        )
                    )
                    billOrder.roundDownPrice.value = priceWithoutRoundDown
                    billOrder.roundDownPriceCard.value = priceWithSpecialDiscount
                }
                // The success toast appears only when the caller passes isCardPrice, and only on
                // this rounding path.
                if (isCardPrice) {
                    ToastHelper.showIconInfo(R.string.common_success, R.drawable.ic_common_success)
                }
            }
        }
    } else {
        // When rounding does not apply, an unpaid bill has both round-down fields cleared.
        if (!billOrder.isPaid) {
            billOrder.roundDownPrice.value = 0
            billOrder.roundDownPriceCard.value = 0
        }
    }
    // Refresh and change notification run on every path that reaches this point.
    refreshBillOrder(billOrder)
    notifyBillOrderChanged(billOrder)
}

/**
 * 是否有礼品卡余额可用
 */
internal fun BillViewModel.hasGiftCardBalance(): Boolean {
    // True only for a gift card selection whose loaded balance is positive.
    return selectedPayment.value?.getEnum() == "gift_card"
            && (giftCardDetail.value?.balance ?: 0) > 0
}

/**
 * 是否包含礼品卡售卖记录
 */
internal fun BillViewModel.hasSalesGiftCard(): Boolean {
    // Needs a gift-card order and at least one gift card record whose operate_type is sales.
    return orderDetail?.is_gift_card() == true
            && billOrderModel.getGiftCardModels(true)
        .any { it.operate_type == "sales" }
}

/**
 * 加载礼品卡详情
 */
internal fun BillViewModel.updateGiftCardDetails(orderDetail: CheckoutOrderDetailModel) {
    viewModelScope.launch {
        // Payment numbers come from gift_card payments across every bill, with nulls dropped and
        // repeats removed, keeping first-seen order.
        val paymentNumbers = orderDetail.billList?.flatMap { bill ->
            bill.paymentInfoList.orEmpty()
        }?.filter { it.payChannel == "gift_card" }
            ?.mapNotNull { it.paymentNo }
            ?.distinct()
            .orEmpty()
        // With no numbers, the list is emptied rather than left holding earlier cards.
        if (paymentNumbers.isEmpty()) {
            giftCardDetailList.value = emptyList()
            return@launch
        }
        val details = mutableListOf<GiftCardDetailModel>()
        // Cards are fetched one after another; a failed or empty result is skipped, so the list
        // can end up shorter than the numbers.
        paymentNumbers.forEach { cardNumber ->
            val result = crmRepository.getGiftCardDetail(ShopUtil.getShopId(shopRepository), cardNumber)
            result.onSuccess { model -> model?.let { details.add(it) } }
        }
        // The list is published once, after all lookups have finished.
        giftCardDetailList.value = details
    }
}

/**
 * 更新混合支付标识
 */
internal fun BillViewModel.syncMixPaymentFlag() {
    // The flag is only ever set here, never cleared.
    if (needsMixPaymentForGiftCard()) {
        billOrderModel.isMixPayment.value = true
    }
}

/**
 * 更新已支付汇总文案
 */
internal fun BillViewModel.updatePaidSummary(): String {
    val bill = billOrderModel.bill
    var paidSummary = ""
    // With no payments on the bill, the summary stays empty and is still passed to setPaidSummary.
    if ((bill?.paymentInfoList?.size ?: 0) > 0) {
        paidSummary = StringResources.getString(R.string.seat_order_paid) + " ："
        bill?.paymentInfoList?.forEach {
            try {
                // Each entry shows the amount plus tips, followed by the channel and optional fee
                // and tip parts in parentheses.
                val amt = (it.amount + it.tipsAmount);
                val channel = PayChannelFormatter.formatPayChannel(
                    it.payChannel,
                    it.paySubChannel,
                    it.paymentForm
                )
                // The fee part appears only for a positive commission fee and shows the fee's name
                // and formatted amount.
                val feeTips =
                    if ((it.commissionFeeAmount ?: 0) > 0) ", ${it.commissionFeeName}  ${
                        AmountFormatter.formatAmount(
                            it.commissionFeeAmount!!
                        )
                    }" else ""
                val tipAmount =
                    if (it.tipsAmount > 0L) ", " + StringResources.getString(R.string.tips_xiaofei) + "  ${
                        AmountFormatter.formatAmount(
                            it.tipsAmount
                        )
                    }" else ""
                // Bar-tab pre-authorisation entries show a fixed label instead of channel details.
                if (it.isBarTabPreAuthTransaction() == true) {
                    paidSummary += AmountFormatter.formatAmount(amt) +
                            "(${StringResources.getString(R.string.bar_tab_pre_auth)})" + ", ";
                } else {
                    paidSummary += AmountFormatter.formatAmount(amt) +
                            "($channel$feeTips$tipAmount)" + ", ";
                }
            } catch (e: Exception) {
                // A failure while formatting one payment is printed and that payment is left out;
                // the other payments still appear.
                e.printStackTrace()
            }
        }

        // The cash discount is appended as its own entry. Positive values get a minus sign and
        // negative ones a plus sign, both shown as absolute amounts.
        val cashDiscount = bill?.fare?.cash_discount_total ?: 0
        if (cashDiscount != 0L) {
            paidSummary += (if (cashDiscount > 0) "-" else "+") + AmountFormatter.formatAmount(
                abs(cashDiscount)
            ) + "(${StringResources.getString(R.string.cash_discount)}" + ")" + ", ";
        }
        if (paidSummary.isNotBlank()) {
            // Every entry ends with ", ", so the last two characters are dropped.
            paidSummary = paidSummary.dropLast(2)
        }
    }
    setPaidSummary(paidSummary)
    return paidSummary
}

/**
 * 计算未支付菜品小计
 */
internal fun BillViewModel.calculateUnpaidDishesSubtotal(
    dishList: List<UnpaidDishesModel>,
    isCardPrice: Boolean
): Long {
    // The subtotal is accumulated as a Double and rounded once at the end.
    var result: Double = 0.0
    dishList.forEach { model ->
        val denominator = if (model.special_discount.value != null) {
            // Dishes with a special discount use its share fraction, defaulting to 0 over 1, so
            // such a dish without a fraction contributes nothing.
            model.specialDiscountDishShareQuantity?.denominator ?: 1
        } else {
            model.dishesItem.share_quantity?.denominator ?: 1
        }
        val numerator = if (model.special_discount.value != null) {
            model.specialDiscountDishShareQuantity?.numerator ?: 0
        } else {
            // Other dishes use the dish's share fraction, or its full quantity over 1 when it is
            // not shared.
            model.dishesItem.share_quantity?.numerator ?: model.dishesItem.quantity
        }
        // Quantity is numerator over denominator to six places, rounded half up. A one-third share
        // becomes 0.333333, and at a pre-tax price of 900 the dish adds 299.9997 before the final
        // rounding.
        val quantity = DecimalMath.divide(
            BigDecimal(numerator.toFloat().toString()),
            BigDecimal(denominator.toFloat().toString()), 6, RoundingMode.HALF_UP
        )
        // The pre-tax price, at card or cash price according to isCardPrice, goes through toString
        // so that BigDecimal receives the decimal text rather than the binary double.
        val saleBeforeTax = BigDecimal(
            model.getSalePriceBeforeTax(isCardPrice).toDouble().toString()
        ).multiply(quantity)
        result = result + saleBeforeTax.toDouble()
    }
    // Final rounding uses DecimalMath.roundingMode().
    return DecimalMath.round(BigDecimal(result.toString()), DecimalMath.roundingMode())
}

/**
 * 计算应收金额
 */
internal fun BillViewModel.calculatePayableResult(
    billOrder: BillOrderModel?,
    isCalcOrderDiscount: Boolean = true,
    dishList: List<UnpaidDishesModel>,
    packageFee: Long,
    unpaidAdditionalCostList: List<AdditionalCostModel>,
    temporaryChargeFee: Long,
    orderDiscountInfo: CalcDiscountAmountResult?,
    selectUserCouponPrice: Long,
    isCardPrice: Boolean = false,
    isPrintFeeInfo2Net: Boolean = false
): CalPayableResult {
    // When isCalcOrderDiscount is false, the order discount is left out entirely.
    val calcOrderDiscount =
        if (isCalcOrderDiscount) orderDiscountInfo?.feeV2CalcOrderDiscountResultModel else null
    val newFeeCalcOrderDiscountDishModelList =
        dishList.transformNewFeeCalcOrderDiscountDishModelList(isCardPrice)
    // Unpaid additional costs without an original model are dropped; the rest are mapped to
    // fee-calculator models carrying taking type, value, taxability and tax.
    val feeV2AdditionalCostModelList = unpaidAdditionalCostList.filter {
        it.originalUnpaidAdditionalCostModel != null
    }.map {
        val originalModel = it.originalUnpaidAdditionalCostModel!!
        FeeV2AdditionalCostModel(
            name = originalModel.name,
            takenType = originalModel.calculateMethod.taken_type,
            value = originalModel.calculateMethod.value,
            isTaxable = originalModel.calculateMethod.is_taxable(),
            tax = originalModel.tax
        )
    }
    // Only the first tax entry is used for the service tax; an empty or missing rate counts as
    // 0.0, and an order with no taxes gives null.
    val tax = checkoutOrderDetail?.fare?.taxes?.firstOrNull()?.let {
        CalcTaxModel(
            name = it.name ?: "",
            value = it.rate?.takeIf(String::isNotEmpty)?.toDouble() ?: 0.0
        )
    }
    // Service charge and gratuity methods come from billOrderModel, while exempt fees come from
    // the billOrder argument and default to an empty list.
    return feeCalculator.calculate(
        newFeeCalcOrderDiscountDishModelList = newFeeCalcOrderDiscountDishModelList,
        calcOrderDiscount = calcOrderDiscount,
        serviceCharge = billOrderModel.bill?.fare?.service_fee?.cal_method,
        gratuity = billOrderModel.bill?.fare?.gratuity?.cal_method,
        feeV2AdditionalCostModelList = feeV2AdditionalCostModelList,
        calcTaxForService = tax,
        isTakeawayOrder = isTakeawayOrder(),
        temporaryChargeFee = temporaryChargeFee,
        deliveryFee = checkoutOrderDetail?.fare?.delivery_fee ?: 0,
        packageFee = packageFee,
        selectUserCouponPrice = selectUserCouponPrice,
        isCardPrice = isCardPrice,
        isPrintFeeInfo2Net = isPrintFeeInfo2Net,
        shopName = currentUser?.shopName ?: "",
        billExemptFeeList = billOrder?.billExemptFeeList ?: arrayListOf()
    )
}

/**
 * 是否可以使用积分支付
 */
internal fun BillViewModel.canUsePointsPayment(): Boolean {
    // Points need an order that is not from applet or online ordering, a customer allowed to pay
    // with points and a positive points value.
    return orderDetail?.origin !in listOf(
        "applet",
        "online_ordering"
    ) && customerState.customer.value.canUsePointsPayment()
            && customerState.customer.value.calculatePointsForAmount() > 0
}

/**
 * 重置抹零金额
 */
internal fun BillViewModel.resetRoundDownPrices(billOrder: BillOrderModel? = null) {
    (billOrder ?: currentBillOrder)?.let { model ->
        model.roundDownPrice.value = 0
        model.roundDownPriceCard.value = 0
        // The bill is refreshed and announced only after both fields are zeroed and clearRoundDown
        // has run; with no bill, nothing happens.
        clearRoundDown()
        refreshBillOrder(model)
        notifyBillOrderChanged(model)
    }
}

/**
 * Sends an email receipt built from emailReceiptInfo to the given address, announcing progress on
 * both toast channels. On success it calls onSuccess and reloads a completed checkout order. On
 * failure it shows the server message when one is present and not blank, otherwise a generic
 * failure message, and calls onPostFailure 400 ms later.
 */
internal fun BillViewModel.confirmEmailReceipt(
    email: String,
    onSuccess: (() -> Unit)?,
    onPostFailure: (() -> Unit)?
) {
    viewModelScope.launch {
        // The sending toast is raised on both ToastManager and CommonToastState, and both are
        // hidden when the result arrives.
        ToastManager.showMessage(StringResources.getString(R.string.sms_sending))
        CommonToastState.showToast(StringResUtils.getStringResource(R.string.sms_sending))
        val result = checkoutRepository.sendEmailReceipt(
            email = email,
            customer = emailReceiptInfo.getCustomerName(),
            orderId = emailReceiptInfo.getOrderId(),
            shopId = emailReceiptInfo.getShopId(),
            invoiceNumber = emailReceiptInfo.getExtendId(),
            type = emailReceiptInfo.getPaperType()
        )
        result.onSuccess {
            ToastManager.hide()
            CommonToastState.hideToast()
            onSuccess?.invoke()
            // The order detail is reloaded only for checkout-type receipts on completed orders.
            if (emailReceiptInfo.getPaperType() == "checkout" &&
                orderDetail.isOrderCompleted()
            ) {
                reloadOrderDetail()
            }
        }
        result.onFailure {
            ToastManager.hide()
            CommonToastState.hideToast()
            val msg = (it as? CommonApiException)?.msg?.takeIf { message -> message.isNotBlank() }
                ?: StringResources.getString(R.string.sms_failed_to_send)
            ToastManager.showError(msg)
            CommonToastState.showError(msg)
            // onPostFailure runs 400 ms after the error message is shown.
            delay(400)
            onPostFailure?.invoke()
        }
    }
}

/**
 * Sends an SMS receipt to the given phone. The number is written into smsReceiptInfo first, so it
 * is what toPlain serialises, and it stays there whether or not sending succeeds.
 */
internal fun BillViewModel.confirmSmsReceipt(
    phone: String,
    onSuccess: (() -> Unit)?,
    onPostFailure: (() -> Unit)?
) {
    viewModelScope.launch {
        ToastManager.showMessage(StringResources.getString(R.string.sms_sending))
        CommonToastState.showToast(StringResUtils.getStringResource(R.string.sms_sending))

        smsReceiptInfo.phone_number.value = phone
        val result = checkoutRepository.sendSmsReceipt(
            smsReceiptInfo.toPlain()
        )
        result.onSuccess {
            ToastManager.hide()
            CommonToastState.hideToast()
            onSuccess?.invoke()
            if (smsReceiptInfo.paper_type == "checkout" &&
                orderDetail.isOrderCompleted()
            ) {
                reloadOrderDetail()
            }
        }
        result.onFailure {
            ToastManager.hide()
            CommonToastState.hideToast()
            // A quota error shows a single-button dialog and returns, so neither the error toast
            // nor onPostFailure runs.
            if (it is SmsQuotaErrorException) {
                ToastManager.showDialog(
                    CommonConfirmParams(
                        title = StringResUtils.getStringResource(R.string.send_failed),
                        type = NewCommonDialogType.Error,
                        content = StringResUtils.getStringResource(R.string.sms_quota_error),
                        confirmButtonText = StringResUtils.getStringResource(R.string.got_it),
                        buttonArrangement = NewButtonArrangement.Single,
                        onConfirm = {},
                        onDismissRequest = {}
                    )
                )
                return@launch
            }
            // Unknown-number and SMS-disabled errors get their own messages; any other failure
            // gets the generic text.
            val msg = when (it) {
                is SmsSendErrorException -> StringResources.getString(R.string.sms_no_such_number_exists)
                is SmsSendEnableException -> StringResources.getString(R.string.sms_function_not_enabled)
                else -> StringResources.getString(R.string.sms_failed_to_send)
            }
            ToastManager.showError(msg)
            CommonToastState.showError(msg)
            delay(400)
            onPostFailure?.invoke()
        }
    }
}

/**
 * 计算双标现金价与原价的差额
 */
internal fun BillViewModel.calculateToPayAmount(inputAmount: Long? = null): Long {
    // Returns 0 when there is no current bill or mixed payment is disabled.
    val billOrderModel = currentBillOrder ?: return 0
    if (!isMixPaymentEnabled()) {
        return 0
    }

    // The result is the cash-versus-card price gap still to be accounted for, scaled to the part
    // being paid.
    var cashDiscountTotal: Long = 0
    var remaining: Long = 0
    if (billOrderModel.isCreatedOrder()) {
        // For a created order, the gap is card payable minus cash payable, taken only when card
        // payable is positive.
        if (billOrderModel.payableCard.value > 0L) {
            remaining = billOrderModel.payableCard.value - billOrderModel.payable.value
        }
    } else {
        // For other orders, card-price payments already made are summed net of their commission
        // fee.
        val cardPricePaid =
            this.billOrderModel.paymentInfoList?.filter { hasCardPricePayment(it) }
                ?.map { it.amount - (it.commissionFeeAmount ?: 0L) }?.sum() ?: 0L
        val totalCardPrice = billOrderModel.bill?.fare?.payable_card_price ?: 0L
        val totalCash = billOrderModel.bill?.fare?.payable_cash_price ?: 0L
        cashDiscountTotal = billOrderModel.bill?.fare?.cash_discount_total ?: 0L
        // The gap is card total minus cash total minus cash discount, then reduced by the share of
        // the card total already paid at card price. Card 1040, cash 1000 and no discount give 40;
        // with 520 paid by card, the gap loses round(40 × 520 / 1040) = 20 and becomes 20.
        remaining = totalCardPrice - totalCash - cashDiscountTotal
        if (cardPricePaid > 0L && totalCardPrice > 0L) {
            remaining -= DecimalMath.round(
                DecimalMath.multiply(
                    remaining.toBigDecimal(), DecimalMath.divide(
                        cardPricePaid.toFloat().toBigDecimal(),
                        totalCardPrice.toFloat().toBigDecimal()
                    )
                ), DecimalMath.roundingMode()
            )
        }
    }
    // Non-zero only for a dual-price mixed payment.
    return if (isDualPriceMixPayment(billOrderModel)) {
        // With the cash price selected and no input amount, the whole gap is returned.
        if (isCashPriceSelected() && inputAmount == null) {
            remaining
        } else {
            // Otherwise the gap is scaled by the paying amount over the bill's to-pay price. The
            // paying amount is the input, or, without one, the smaller of the cash to-pay price
            // and the customer's points value: a gap of 20 with 300 of points on a 1000 price
            // gives round(20 × 0.3) = 6.
            val point = inputAmount ?: min(
                billOrderModel.getToPayPrice(false, true, false),
                customerState.customer.value.calculatePointsForAmount()
            )
            DecimalMath.round(
                DecimalMath.multiply(
                    remaining.toBigDecimal(), DecimalMath.divide(
                        point.toFloat().toBigDecimal(),
                        billOrderModel.getToPayPrice(false).toFloat().toBigDecimal()
                    )
                ),
                DecimalMath.roundingMode()
            )
        }
    } else {
        0L
    }
}

/**
 * 格式化双标价差金额
 */
internal fun BillViewModel.formatChangeAmount(): String {
    // A positive gap is shown with a minus sign and a negative one with a plus sign; zero gives an
    // empty string. calculateToPayAmount is run again for the sign, the check and the amount.
    val sign = if (calculateToPayAmount() > 0) "-" else "+"
    return if (calculateToPayAmount() != 0L) {
        "$sign${MoneyFormatter.formatMoney(abs(calculateToPayAmount()))}"
    } else {
        ""
    }
}

/**
 * 构建合计展示文案
 */
internal fun BillViewModel.buildTotalLabel(): String {
    // One split shows the total label; several splits show the bill label with the selected
    // split's index.
    val title = if (splitBills.size == 1) {
        StringResources.getString(R.string.common_total) + " "
    } else {
        StringResources.getString(R.string.seat_order_bill) + " " + selectedSplit?.billIndex + ": "
    }
    // The amount is empty when there are no splits and 0 when no split is selected; it is measured
    // at card price when mustUseCardPriceForBill says so.
    val amount = if (splitBills.size > 0) {
        MoneyFormatter.formatMoney(selectedSplit?.getAmount(mustUseCardPriceForBill()) ?: 0L)
    } else {
        ""
    }
    return title + amount
}

/**
 * 拉取礼品卡详情并更新支付金额
 */
internal fun BillViewModel.getGiftCardDetail(
    cardNumber: String,
    detail: GiftCardDetailModel? = null,
    isPaymentFlow: Boolean = false
) {
    // The passed detail, possibly null, is shown at once and replaced when the lookup returns.
    giftCardDetail.value = detail
    viewModelScope.launch {
        val result = crmRepository.getGiftCardDetail(
            ShopUtil.getShopId(shopRepository),
            cardNumber
        )
        if (result.isSuccess) {
            val cardDetail = result.getOrNull()
            // A card with a zero or unknown balance is cleared rather than kept.
            if ((cardDetail?.balance ?: 0) > 0L) {
                giftCardDetail.value = cardDetail
                // In the payment flow, the confirm model is rebuilt, which also updates the
                // payment amount; otherwise only the payment amount is updated.
                if (isPaymentFlow) {
                    updateCalculatorConfirmModel()
                } else {
                    updatePaymentAmount(FlavorUtil.resolveCountryCode())
                }
            } else {
                giftCardDetail.value = null
            }
        }
        // A failed lookup clears the card and shows a failure icon.
        if (result.exceptionOrNull() != null) {
            giftCardDetail.value = null
            ToastHelper.showFailureIcon()
        }
    }
}

/**
 * 是否可覆盖指定金额
 */
internal fun BillViewModel.canCoverAmount(amount: Long): Boolean {
    // Covering means the checkout remainder minus what is already entered and minus the given
    // amount is at most zero: 1000 remaining, 400 paid and 600 more gives 0, so the result is
    // true.
    return calculateUnpaidRemaining(isCheckOut = true) - paidAmount - amount <= 0L
}

/**
 * 构建积分支付信息
 */
internal fun BillViewModel.buildPointsPaymentInfo(): PaymentInfoModel {
    // Offers the customer's full points value and redeems the maximum number of points the
    // customer can redeem.
    return PaymentInfoModel(
        payChannel = "points",
        amount = customerState.customer.value.calculatePointsForAmount(),
        point_used_to_redeem = customerState.customer.value.maxRedeemablePoints()
    )
}

/**
 * 计算支付方式最大支付金额
 */
internal fun BillViewModel.calculateSelectedPaymentMax(
    paymentSelectModel: PaymentSelectModel
): Long {
    return when {
        // Wallet and gift card payments are capped by their balance: a remainder of 1000 with a
        // wallet of 300 gives 300.
        paymentSelectModel.getEnum() == "balance" -> {
            min(calculateUnpaidRemaining(), customerState.customer.value.wallet)
        }
        // A gift card without a positive balance falls through to the plain remainder.
        paymentSelectModel.getEnum() == "gift_card" && (giftCardDetail.value?.balance ?: 0) > 0L -> {
            min(calculateUnpaidRemaining(), giftCardDetail.value?.balance ?: 0L)
        }
        else -> calculateUnpaidRemaining()
    }
}

/**
 * 构建积分所需的积分信息
 */
internal fun BillViewModel.buildPointsNeededPaymentInfo(): PaymentInfoModel {
    // Covers only the cash-price to-pay amount and redeems just the points needed for it.
    val amount = billOrderModel.getToPayPrice(false, true, false)
    return PaymentInfoModel(
        payChannel = "points",
        amount = amount,
        point_used_to_redeem = customerState.customer.value.calculatePointsNeededForAmount(amount)
    )
}

/**
 * 构建结账结果模型
 */
internal fun BillViewModel.buildCheckoutResult(billModel: BillModel): BillCheckoutResultModel? {
    // A result is built only for a known customer id and a loaded points activity; otherwise null
    // is returned.
    return if (!customerState.customer.value.user_id.isNullOrEmpty() && pointsActivity != null) {
        BillCheckoutResultModel(
            order_reward_points = billModel.order_reward_points,
            point_redeem = billModel.getPointsRedeemed(),
            point_left = customerState.customer.value.point_info?.current_point,
            points_activity = pointsActivity
        )
    } else {
        null
    }
}

/**
 * 获取积分抵扣金额
 */
internal fun BillViewModel.getPointsPaymentAmount(): Long {
    // Without a ready customer there is no points deduction. When points cover the bill, only the
    // needed amount is used; otherwise the full points value is used.
    return if (customerState.isCustomerReady) {
        if (isPointsCoveringPayable()) {
            buildPointsNeededPaymentInfo().amount
        } else {
            buildPointsPaymentInfo().amount
        }
    } else {
        0L
    }
}

/**
 * 格式化积分抵扣展示金额
 */
internal fun BillViewModel.formatPointsPaymentDisplay(): String {
    // A positive deduction is shown negated; zero gives an empty string.
    return if (getPointsPaymentAmount() > 0L) {
        "-" + MoneyFormatter.formatMoney(getPointsPaymentAmount())
    } else {
        ""
    }
}

/**
 * 计算预授权后的未支付余额
 */
internal fun BillViewModel.getUnpaidBalanceAfterDeposit(): Long {
    // Not clamped: a remainder of 500 with a deposit of 800 gives -300.
    return calculateUnpaidRemaining(isCheckOut = true) - depositAmount
}

/**
 * 计算订单未支付/未抹零金额
 */
internal fun BillViewModel.calculateUnpaidRemaining(
    isUseCardPrice: Boolean = mustUseCardPriceForBill(),
    isCheckOut: Boolean = true,
    withoutRoundDown: Boolean = false,
    usePointsPayment: Boolean = true
): Long {
    // The defaults measure at the card price chosen by mustUseCardPriceForBill, at checkout, with
    // round-down and points applied. Code reached from inside mustUseCardPriceForBill has to pass
    // isUseCardPrice explicitly.
    val paymentTotal = calculateToPayAmount()
    // Points reduce the remainder only for a ready customer.
    val pointsPayment = if (usePointsPayment && customerState.isCustomerReady) {
        customerState.customer.value.calculatePointsForAmount()
    } else {
        0L
    }
    // Clamped at zero: a to-pay of 1000 with a gap of 30 and points of 200 gives 770, while points
    // of 1200 give 0.
    return max(
        billOrderModel.getToPayPrice(isUseCardPrice, isCheckOut, withoutRoundDown) -
                paymentTotal - pointsPayment,
        0L
    )
}

/**
 * 根据订单归属配置设置归属人
 */
internal fun BillViewModel.applyOrderAttribution(checkoutOrderDetail: CheckoutOrderDetailModel?) {
    // Attribution is decided only for orders placed by another employee.
    if (isEmployeeOrderNotOwned(checkoutOrderDetail)) {
        val staffId = checkoutOrderDetail?.employeeId
        // The order_placer mode attributes the order to the placing employee, checkout_person
        // attributes it to the current user, and any other or missing mode leaves attribution
        // pending.
        if (shopOperateSettingModel?.order_attribution_setting?.mode == "order_placer") {
            setOrderAttributedUser(staffId)
        } else if (shopOperateSettingModel?.order_attribution_setting?.mode == "checkout_person") {
            val currentUseId = ShopSettingsStore.currentUser.value?.userId
            setOrderAttributedUser(currentUseId)
        } else {
            markAttributionPending(true)
        }
    }
}

/**
 * 初始化小票邮箱参数
 */
internal fun BillViewModel.initModelToEmailReceipt(
    checkoutRecordId: String, orderId: String,
    customerName: String?, email: String?
) {
    // Runs in a coroutine, so the state flags are set after the caller has returned.
    viewModelScope.launch {
        setEmailReceiptInfo(
            OrderSendEmailReceiptModel(
                order_id = orderId,
                shop_id = ShopUtil.getShopId2(shopRepository),
                email = email ?: "",
                customer_name = customerName,
                extend_id = checkoutRecordId,
                paper_type = "checkout"
            )
        )
        // The model keeps the email as given while the address state is trimmed, so a
        // whitespace-only address sets the error state.
        emailAddressState.value = email?.trim() ?: ""
        if (emailAddressState.value.isNotEmpty()) {
            emailSuccessState.value = true
        } else {
            emailErrorState.value = true
        }
    }
}
