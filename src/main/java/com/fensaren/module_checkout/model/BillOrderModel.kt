/*
 * Holds the checkout state of one bill and the extension functions that read, reset, copy and
 * serialize it. Most amounts come in pairs, a plain field and a Card field, and the get* helpers
 * pick one by an isUseCardPrice flag. getPayable also picks the card value while mixed payment is
 * on. Many values are Compose MutableState or SnapshotStateList holders, so setting .value or
 * changing a list is what observers see, and deepCopy wraps most of them in fresh holders so a
 * copy can be edited apart from its source. transformSaveBillParams and transformFeeSaveInfoModel
 * turn the model into save-request objects, while getToPayPrice, calcSubtotal and
 * calcDishesAmountExclTax derive amounts from the stored totals.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.BillExemptFeeModel
import com.fensaren.data.checkout.model.BillModel
import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.shop.model.DiscountReason
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import androidx.compose.runtime.toMutableStateList
import app.util.AmountFormatter
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.BillListItemModel
import com.fensaren.data.checkout.model.ExemptFeeType
import com.fensaren.data.checkout.model.FeeSaveInfoModel
import com.fensaren.data.checkout.model.SaveBillAdditionalCostModel
import com.fensaren.data.checkout.model.SaveBillDishesItemModel
import com.fensaren.data.checkout.model.SaveCalculatorOutputModel
import com.fensaren.data.checkout.model.SaveDiscountInfoModel
import com.fensaren.data.checkout.model.SaveSpecialDiscountModel
import com.fensaren.data.checkout.model.SaveTemporaryChargeModel
import com.fensaren.data.checkout.model.SaveTipsInfoModel
import com.fensaren.data.checkout.model.totalAmount
import com.fensaren.data.order.model.detail_v2.FeeExemptModel
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.table.model.GiftCardInfoModel
import decimal.DecimalMath
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.random.Random

/**
 * Each ...Card field is the card-price twin of the field before it, and the helpers below choose
 * between the two. status is compared against "created", "paying" and "paid" in this file and
 * starts as "created".
 */
data class BillOrderModel(
    var billId : String="",
    val bill: BillModel? = null,
    //account index
    var billIndex : Long = 0L,
    val tableNumber: String = "",
    val seatNumber: String = "",
    var dishList: SnapshotStateList<UnpaidDishesModel>,
    val dualPriceEnable: MutableState<Boolean> = mutableStateOf(false),
    val isMixPayment: MutableState<Boolean> = mutableStateOf(false),
    // order level discount
    var orderDiscountInfo: CalcDiscountAmountResult? = null,
    var orderDiscountInfoCard : CalcDiscountAmountResult? = null,
    // 当前整单discount rate
    var currentOrderDiscountRate: Double = 0.0,
    var discountPrice: MutableState<Long> = mutableStateOf(0),
    var discountPriceCard: MutableState<Long> = mutableStateOf(0),
    //dishTax
    var dishTaxName : String? = null,
    var dishTax: MutableState<Long> = mutableStateOf(0L),
    var dishTaxCard : MutableState<Long> = mutableStateOf(0L),
    //fee exempt
    var feeExemptNameList : List<String> = emptyList(),
    var feeExemptReason: String = "",
    val tempBillExemptFeeList : List<BillExemptFeeModel> = arrayListOf(),
    var billExemptFeeMap: Map<String, BillExemptFeeModel>?=null,
    val billExemptFeeList : List<BillExemptFeeModel> = arrayListOf(),
    //service fee
    var serviceFee: MutableState<Long> = mutableStateOf(0L),
    var serviceFeeCard : MutableState<Long> = mutableStateOf(0L),
    //gratuity fee
    var gratuity: MutableState<Long> = mutableStateOf(0L),
    var gratuityCard : MutableState<Long> = mutableStateOf(0L),
    var packageFee : Long = 0L,//package fee
    var packageFeeCard: Long = 0L,
    var deliveryFee: Long = 0L,
    var splitBillPackageFeeList : SnapshotStateList<SplitBillPackageFeeModel>?=null, //split Bill package fee
    var splitBillUnpaidFixAmountAdditionalCostList : SnapshotStateList<AdditionalCostModel>? = null,
    var unpaidAdditionalCostList: MutableState<List<AdditionalCostModel>> = mutableStateOf(emptyList()),
    var unpaidAdditionalCostListCard: MutableState<List<AdditionalCostModel>> = mutableStateOf(emptyList()),
    var temporaryChargeList: SnapshotStateList<AdditionalChargeModel>? = null,
    var temporaryChargeListCard: SnapshotStateList<AdditionalChargeModel>? = null,
    // extra
    var commissionFeeModel: MutableState<CommissionFeeModel> = mutableStateOf(CommissionFeeModel(0L, "")),
    var payable : MutableState<Long> = mutableStateOf(0L),
    var payableCard : MutableState<Long> = mutableStateOf(0L),
    var paidAmount : MutableState<Long> = mutableStateOf(0L),
    //uc
    var selectUserCoupon : MutableState<UserCouponListModel?>?=null,
    var selectUserCouponPrice: MutableState<Long> = mutableStateOf(0L),// user coupon discount
    var selectUserCouponPriceCard: MutableState<Long> = mutableStateOf(0L),
    var roundDownPrice : MutableState<Long> = mutableStateOf(0L),
    var roundDownPriceCard : MutableState<Long> = mutableStateOf(0L),
    var tipsAmount : MutableState<Long> = mutableStateOf(0L),//小费金额
    var tipsAmountCard : MutableState<Long> = mutableStateOf(0L),//小费金额
    var tipsType : String? = null,
    var tipsValue : String? = null,
    var isPaid : Boolean = false,
    var payRecord: PayRecord?=null,
    var isDishesInclusiveTax : Boolean?=null,
    var discountPriceName: MutableState<String>?=null,
    var serviceFeeName: String? = null,
    var checkoutId : String? = null,
    var status: String? = "created",
    var paymentInfoList: SnapshotStateList<PaymentInfoModel>?=null,
    var saveDiscountCalculatorOutputModel : CalculatorOutputModel?=null,
    // discountReason
    var selectReasonAmountIndex: MutableState<Int> = mutableStateOf(-1),
    var selectReasonPercentageIndex: MutableState<Int> = mutableStateOf(-1),
    var discountReason: DiscountReason? = null,
    var discountReasonState: MutableState<String> = mutableStateOf("_"),
    var discountOtherReason: MutableState<String> = mutableStateOf(""),
    var isNoReceipt: MutableState<Boolean> = mutableStateOf(false),
    var granterPinCode : String? = null,
    var crm_user: CustomerModel?=CustomerModel(null, null, null, "", null, "")
) {
    // Declared in the body rather than the constructor, so the data class leaves it out of equals,
    // hashCode, toString and copy, and every instance starts with it empty. When it has entries,
    // its sums replace dishTax in calcDishesAmountExclTax.
    val calcTaxModelList: SnapshotStateList<CalcTaxModel> = SnapshotStateList()
}

/**
 * Copies each bill with deepCopy and collects the copies into a new SnapshotStateList, so adding
 * or removing bills in the result leaves the source list as it was.
 */
fun List<BillOrderModel>.deepCopy(): SnapshotStateList<BillOrderModel> = map { it.deepCopy() }.toMutableStateList()

/**
 * Builds a new model whose state holders are fresh wrappers around the current values, so setting
 * a MutableState on the copy leaves the source untouched. Constructor fields not passed here, such
 * as tempBillExemptFeeList, billExemptFeeMap, discountReason, discountOtherReason, isNoReceipt,
 * crm_user and saveDiscountCalculatorOutputModel, take their defaults, and calcTaxModelList starts
 * empty.
 */
fun BillOrderModel.deepCopy(): BillOrderModel {
    // bill, the list inside unpaidAdditionalCostList and paymentInfoList are passed by reference,
    // so the copy shares them with the source. selectUserCoupon always becomes a non-null holder,
    // even when the source had none, and a null discountPriceName becomes a holder of an empty
    // string.
    return BillOrderModel(
        billId = this.billId,
        bill = this.bill,
        billIndex = this.billIndex,
        tableNumber = this.tableNumber,
        seatNumber = this.seatNumber,
        dishList = this.dishList.deepCopy(),
        dualPriceEnable = mutableStateOf(this.dualPriceEnable.value),
        isMixPayment = mutableStateOf(this.isMixPayment.value),
        orderDiscountInfo = this.orderDiscountInfo?.copy(),
        orderDiscountInfoCard = this.orderDiscountInfoCard?.copy(),
        currentOrderDiscountRate = this.currentOrderDiscountRate,
        discountPrice = mutableStateOf(this.discountPrice.value),
        discountPriceCard = mutableStateOf(this.discountPriceCard.value),
        dishTaxName = this.dishTaxName,
        dishTax = mutableStateOf(this.dishTax.value),
        dishTaxCard = mutableStateOf(this.dishTaxCard.value),
        feeExemptNameList = this.feeExemptNameList.toList(),
        feeExemptReason = this.feeExemptReason,
        billExemptFeeList = this.billExemptFeeList.toList(),
        granterPinCode = this.granterPinCode,
        deliveryFee = this.deliveryFee,
        selectReasonAmountIndex = mutableStateOf(this.selectReasonAmountIndex.value),
        selectReasonPercentageIndex = mutableStateOf(this.selectReasonPercentageIndex.value),
        serviceFee = mutableStateOf(this.serviceFee.value),
        serviceFeeCard = mutableStateOf(this.serviceFeeCard.value),
        gratuity = mutableStateOf(this.gratuity.value),
        gratuityCard = mutableStateOf(this.gratuityCard.value),
        packageFee = this.packageFee,
        packageFeeCard = this.packageFeeCard,
        splitBillPackageFeeList = this.splitBillPackageFeeList?.map { it.deepCopy() }?.toMutableStateList(),
        splitBillUnpaidFixAmountAdditionalCostList = this.splitBillUnpaidFixAmountAdditionalCostList?.map { it.deepCopy() }?.toMutableStateList(),
        unpaidAdditionalCostList = mutableStateOf(this.unpaidAdditionalCostList.value),
        unpaidAdditionalCostListCard = mutableStateOf(this.unpaidAdditionalCostListCard.value),
        temporaryChargeList = this.temporaryChargeList?.map { it.copy() }?.toMutableStateList(),
        temporaryChargeListCard = this.temporaryChargeListCard?.map { it.copy() }?.toMutableStateList(),
        commissionFeeModel = mutableStateOf(this.commissionFeeModel.value.copy()),
        payable = mutableStateOf(this.payable.value),
        payableCard = mutableStateOf(this.payableCard.value),
        paidAmount = mutableStateOf(this.paidAmount.value),
        selectUserCoupon = mutableStateOf(this.selectUserCoupon?.value?.copy()),
        selectUserCouponPrice = mutableStateOf(this.selectUserCouponPrice.value),
        selectUserCouponPriceCard = mutableStateOf(this.selectUserCouponPriceCard.value),
        roundDownPrice = mutableStateOf(this.roundDownPrice.value),
        roundDownPriceCard = mutableStateOf(this.roundDownPriceCard.value),
        tipsAmount = mutableStateOf(this.tipsAmount.value),
        tipsAmountCard = mutableStateOf(this.tipsAmountCard.value),
        tipsType = this.tipsType,
        tipsValue = this.tipsValue,
        isPaid = this.isPaid,
        payRecord = this.payRecord?.copy(),
        isDishesInclusiveTax = this.isDishesInclusiveTax,
        discountPriceName = mutableStateOf(this.discountPriceName?.value.orEmpty()),
        serviceFeeName = this.serviceFeeName,
        checkoutId = this.checkoutId,
        status = this.status,
        paymentInfoList = this.paymentInfoList
    )
}

/**
 * Maps every bill through the single-bill transform below, keeping the list order.
 */
fun List<BillOrderModel>.transformSaveBillParams(): List<BillListItemModel> = map { it.transformSaveBillParams() }

/**
 * Builds the save-request entry for one bill from its split-bill lists, its grouped dishes and the
 * fee info built by transformFeeSaveInfoModel.
 */
fun BillOrderModel.transformSaveBillParams(): BillListItemModel {
    // Only fixed-amount additional costs with a positive amount are sent. A null amount counts as
    // zero and is dropped, and a null source list yields a null list, not an empty one.
    val tempUnpaidAdditionalCost = this.splitBillUnpaidFixAmountAdditionalCostList?.map {
        SaveBillAdditionalCostModel(it.amount.value, it.name.value)
    }?.filter { (it.amount ?: 0) > 0 }
    // Each element that groupBy produces becomes one entry with quantity fixed at 1; the portion
    // of the dish travels in shareQuantity.
    val tempDishes = this.dishList.groupBy().map {
        SaveBillDishesItemModel(
            id = it.dishesItem.id,
            quantity = 1,
            subOrderId = it.subOrderId,
            shareQuantity = it.dishesItem.share_quantity
        )
    }
    // Sums every split-bill package fee. For example, entries of 150 and 250 give 400, and a null
    // list gives 0.
    val packageFee = this.splitBillPackageFeeList?.fold(0L) { acc, packageFee ->
        acc + packageFee.packageFee.value
    } ?: 0L
    val tempFeeSaveInfoModel = transformFeeSaveInfoModel()
    return BillListItemModel(
        billId = this.billId,
        billIndex = this.billIndex,
        additionalCostList = tempUnpaidAdditionalCost,
        dishesList = tempDishes,
        packageFee = packageFee,
        seatNumber = this.seatNumber,
        feeSaveInfo = tempFeeSaveInfoModel,
    )
}

/**
 * Collects the fee operations to save with a bill. Each optional part is null when nothing of that
 * kind was applied. Tips and temporary charges come from the non-card fields only. Pass saveTips =
 * false to leave tips out even when an amount is set.
 */
fun BillOrderModel.transformFeeSaveInfoModel(saveTips: Boolean = true): FeeSaveInfoModel {
    return FeeSaveInfoModel(
        saveDiscountInfoModel = this.orderDiscountInfo?.let { transformFeeSaveDiscountModel() },
        saveSelectedCoupons = this.selectUserCoupon?.value?.let { listOf(it) },
        saveTipsInfo = this.tipsAmount.value.takeIf { it > 0 && saveTips }?.let {
            // Reached only when tipsAmount is above zero and saveTips is true; a missing type or
            // value is sent as an empty string.
            SaveTipsInfoModel(
                tipsType = this.tipsType.orEmpty(),
                tipsValue = this.tipsValue.orEmpty(),
                tipsAmount = it
            )
        },
        saveTemporaryCharges = this.temporaryChargeList?.takeIf { it.isNotEmpty() }?.map {
            // Built only for a non-empty temporaryChargeList; a null or empty list sends null.
            SaveTemporaryChargeModel(
                it.amount, it.name
            )
        },
        saveSpecialDiscountList = if (this.hasSpecialDiscount()) {
            // Only dishes with both a special discount and a share quantity are included, so a
            // dish that has a discount but no share quantity is left out even though
            // hasSpecialDiscount counted it.
            this.dishList
                .filter { it.special_discount.value != null && it.specialDiscountDishShareQuantity != null }
                .map { this.transformFeeSaveSpecialDiscountModel(it) }
        } else null,
        savedBillExemptFeeList = this.billExemptFeeList.map {
            // The exemption list is always sent, even when empty, and uses the non-card amount
            // with null read as zero.
            FeeExemptModel(
                it.amount ?: 0L,
                it.name.toString(),
                it.feeType?.code.toString()
            )
        },
        feeExemptReason = this.feeExemptReason,
        granterPinCode = this.granterPinCode
    )
}

/**
 * Clears the exemption names, reason and granter PIN. billExemptFeeList is not changed, so amounts
 * recorded there still count in getTemporaryChargeFee and calcDishesAmountExclTax.
 */
fun BillOrderModel.clearTaxExempt() {
    feeExemptNameList = listOf()
    feeExemptReason = ""
    granterPinCode = null
}

/**
 * Empties both charge lists in place so observers of the snapshot lists see the change; a null
 * list is skipped and stays null.
 */
fun BillOrderModel.clearTemporaryChargeFee() {
    temporaryChargeList?.clear()
    temporaryChargeListCard?.clear()
}

/**
 * Returns the gift card info of the bill's dish items, skipping dishes without one. With onlySale
 * set, only cards whose operate_type is "sales" are kept. A null model, bill or dish list gives an
 * empty list.
 */
fun BillOrderModel?.getGiftCardModels(onlySale: Boolean = false): List<GiftCardInfoModel> {
    return if (onlySale) {
        this?.bill?.dishes_item_list?.mapNotNull { it.gift_card_info }?.filter { it.operate_type == "sales" } ?: listOf()
    } else {
        this?.bill?.dishes_item_list?.mapNotNull { it.gift_card_info } ?: listOf()
    }
}

/**
 * Parses the bill's payingInfo JSON into a PaxEcrPayingModel. A null bill, a null or empty string,
 * or an exception during parsing all give null, and hasPayingBill reads null as no paying info.
 */
fun BillModel?.getPayingInfoModel(): PaxEcrPayingModel? {
    val info = this?.payingInfo ?: ""
    return if (info.isNotEmpty()) {
        try {
            val result =
                GsonUtils.fromJson(info, PaxEcrPayingModel::class.java)
            return result
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
}

/**
 * Returns the amount still to charge, never below zero. The card branch runs only when
 * isUseCardPrice is set and the bill has dual prices. Commission is added only in the non-card
 * branch and only at checkout, while tips and round-down follow isUseCardPrice alone. Example,
 * non-card at checkout: payable 10000, paid 3000, commission 100, tips 500, cash discount 200 and
 * round-down 3 give 10000-3000+100+500-200-3 = 7397.
 */
fun BillOrderModel.getToPayPrice(
    isUseCardPrice: Boolean,
    isCheckOut: Boolean = false,
    withoutRoundDown: Boolean = false
): Long {
    val cashDiscount = this.bill?.fare?.cash_discount_total ?: 0L
    val commissionFeeAmount = if (isCheckOut) {
        this.commissionFeeModel.value.amount
    } else {
        0L
    }
    val tipsAmount = if (isCheckOut) {
        this.getTipsAmount(isUseCardPrice).value
    } else {
        0L
    }
    // Round-down is ignored for a bill with status "paid" or when withoutRoundDown is set. A
    // positive round-down lowers the result and a negative one raises it.
    val payingRoundDownPrice = if (withoutRoundDown || this.status == "paid") {
        0L
    } else {
        this.getRoundDownPrice(isUseCardPrice).value
    }
    val result = if (isUseCardPrice && this.bill.hasDualPrice()) {
        this.payableCard.value - this.paidAmount.value + tipsAmount - cashDiscount - payingRoundDownPrice
    } else {
        this.payable.value - this.paidAmount.value + commissionFeeAmount + tipsAmount - cashDiscount - payingRoundDownPrice
    }
    // When paid amount and reductions exceed what is owed, the result is 0, not a negative amount.
    return if (result <= 0L) {
        0L
    } else {
        result
    }
}

/**
 * True when any bill has status "paying" and its BillModel still holds paying info that parses.
 */
fun List<BillOrderModel>.hasPayingBill(): Boolean {
    return this.any {
        it.status == "paying" && it.bill.getPayingInfoModel() != null
    }
}

/**
 * True when any dish, or any value in its extraNeedings, has a non-empty dual price list, or when
 * the bill-level dual price list has an entry with a positive package fee or any additional costs.
 * Elvis binds tighter than ||, so each half falls back to false on its own, and a null bill gives
 * false.
 */
fun BillModel?.hasDualPrice(): Boolean {
    return this?.dishes_item_list?.any { item ->
        item.fare?.dual_price_list?.isNotEmpty() == true || item.extraNeedings?.any { extra ->
            extra.values.any { value -> value.dual_price_list?.isNotEmpty() == true }
        } == true
    } ?: false || this?.fare?.dual_price_list?.any {
        (it.package_fee ?: 0L) > 0L || it.additional_costs?.isNotEmpty() == true
    } ?: false
}

/**
 * True as soon as any dish holds a special discount, whatever its share quantity.
 */
fun BillOrderModel.hasSpecialDiscount(): Boolean {
    return this.dishList.any { it.special_discount.value != null }
}

/**
 * Picks the charge list for the price type and returns an empty list in place of null, so callers
 * never receive null.
 */
fun BillOrderModel.getTemporaryChargeList(isUseCardPrice: Boolean = false): List<AdditionalChargeModel> {
    return (if (isUseCardPrice) this.temporaryChargeListCard else this.temporaryChargeList) ?: arrayListOf()
}

/**
 * Temporary charges count as zero when any exemption entry has type TEMPORARY_CHARGE. Otherwise
 * the chosen list is summed with totalAmount, and a null list gives 0.
 */
fun BillOrderModel.getTemporaryChargeFee(isUseCardPrice: Boolean = false): Long {
    val isExemptTemporaryCharge =
        this.billExemptFeeList.any { it.feeType == ExemptFeeType.TEMPORARY_CHARGE }
    val temporaryChargeFee =
        if (!isExemptTemporaryCharge) {
            (if (isUseCardPrice) this.temporaryChargeListCard else this.temporaryChargeList)?.let { totalAmount(list = it) } ?: 0L
        } else 0L

    return temporaryChargeFee
}

/**
 * Maps each exemption to a FeeExemptModel, taking cardAmount or amount by price type with null
 * read as 0, and turning the fee type code into a string.
 */
fun BillOrderModel.getTaxExemptList(isUseCardPrice: Boolean = false): List<FeeExemptModel> {
    return this.billExemptFeeList.map {
        FeeExemptModel(
            amount = if (isUseCardPrice) it.cardAmount ?: 0L else it.amount ?: 0L,
            feeName = it.name?.toString() ?: "",
            feeType = "${it.feeType?.code}"
        )
    }
}

/**
 * Dual pricing together with mixed payment forces card prices, and getPayable applies this even
 * when the caller asks for the cash price.
 */
fun BillOrderModel.mustUseCardPrice(): Boolean {
    return this.dualPriceEnable.value && this.isMixPayment.value
}

/**
 * Offers the dual-price choice only while dual pricing is on and mixed payment is off, so this and
 * mustUseCardPrice are never both true.
 */
fun BillOrderModel.getDualPriceEnable(): Boolean {
    return this.dualPriceEnable.value && !this.isMixPayment.value
}

/**
 * Needs dual prices on the bill and an order that isCreatedOrder still treats as created.
 */
fun BillOrderModel.canDualPrice(): Boolean {
    return bill.hasDualPrice() && this.isCreatedOrder()
}

/**
 * Mixed payment can be undone only while it is on and the order still counts as created.
 */
fun BillOrderModel.canCancelMixPayment(): Boolean {
    return isMixPayment.value && this.isCreatedOrder()
}

/**
 * True when any fee operation is in place for the chosen price type: temporary charges, or a
 * coupon price, tips or order discount above zero. Special discounts and exemption names count for
 * both price types because they have no card twin.
 */
fun BillOrderModel.hasDoneFeeOperations(isUseCardPrice: Boolean = false): Boolean {
    return (getTemporaryChargeList(isUseCardPrice).isNotEmpty() ||
            getSelectUserCouponPrice(isUseCardPrice).value > 0 ||
            getTipsAmount(isUseCardPrice).value > 0 ||
            getDiscountPrice(isUseCardPrice).value > 0 ||
            hasSpecialDiscount() ||
            feeExemptNameList.isNotEmpty())
}

/**
 * Clears the selected coupon and both coupon amounts. When selectUserCoupon has no holder, the
 * first step is skipped.
 */
fun BillOrderModel.resetCoupon() {
    selectUserCoupon?.value = null
    selectUserCouponPrice.value = 0L
    selectUserCouponPriceCard.value = 0L
}

/**
 * Zeroes both tip amounts and drops the type and value, so transformFeeSaveInfoModel sends no tips
 * afterwards.
 */
fun BillOrderModel.resetTips() {
    tipsAmount.value = 0L
    tipsAmountCard.value = 0L
    tipsType = null
    tipsValue = null
}

/**
 * This getter and those like it return the holder itself, not its value, so callers can write
 * through it. A write changes only the chosen price type.
 */
fun BillOrderModel.getDiscountPrice(isUseCardPrice: Boolean = false): MutableState<Long> {
    return if (isUseCardPrice) discountPriceCard else discountPrice
}

fun BillOrderModel.getUnpaidAdditionalCostList(isUseCardPrice: Boolean = false): List<AdditionalCostModel> {
    return if (isUseCardPrice) unpaidAdditionalCostListCard.value else unpaidAdditionalCostList.value
}

fun BillOrderModel.getRoundDownPrice(isUseCardPrice: Boolean = false): MutableState<Long> {
    return if (isUseCardPrice) roundDownPriceCard else roundDownPrice
}

fun BillOrderModel.getOrderDiscountInfo(isUseCardPrice: Boolean = false): CalcDiscountAmountResult? {
    return if (isUseCardPrice) orderDiscountInfoCard else orderDiscountInfo
}

fun BillOrderModel.getGratuity(isUseCardPrice: Boolean = false): MutableState<Long> {
    return if (isUseCardPrice) gratuityCard else gratuity
}

fun BillOrderModel.getServiceFee(isUseCardPrice: Boolean = false): MutableState<Long> {
    return if (isUseCardPrice) serviceFeeCard else serviceFee
}

fun BillOrderModel.getDishTax(isUseCardPrice: Boolean = false): MutableState<Long> {
    return if (isUseCardPrice) dishTaxCard else dishTax
}

/**
 * Unlike the other getters, this one also returns the card value when mustUseCardPrice is true.
 */
fun BillOrderModel.getPayable(isUseCardPrice: Boolean = false): MutableState<Long> {
    return if (isUseCardPrice || this.mustUseCardPrice()) payableCard else payable
}

/**
 * The package fees are plain Longs, so this returns a value, and any change must be written to the
 * field itself.
 */
fun BillOrderModel.getPackageFeeByPriceType(isUseCardPrice: Boolean = false): Long {
    return if (isUseCardPrice) packageFeeCard else packageFee
}

fun BillOrderModel.getTipsAmount(isUseCardPrice: Boolean = false): MutableState<Long> {
    return if (isUseCardPrice) tipsAmountCard else tipsAmount
}

fun BillOrderModel.getSelectUserCouponPrice(isUseCardPrice: Boolean = false): MutableState<Long> {
    return if (isUseCardPrice) selectUserCouponPriceCard else selectUserCouponPrice
}

/**
 * Removes the order discount for both price types and resets the rate. The reason indexes and
 * saveDiscountCalculatorOutputModel keep their values.
 */
fun BillOrderModel.deleteOrderDiscount() {
    this.orderDiscountInfo = null
    this.discountPrice.value = 0L
    this.orderDiscountInfoCard = null
    this.discountPriceCard.value = 0L
    this.currentOrderDiscountRate = 0.0
}

/**
 * Works back from the stored payable to the dish amount before tax, giving the cash result first
 * and the card result second. Added charges are subtracted and reductions are added back. Example:
 * payable 11500 with a service fee of 1000, tax of 800, a discount of 300 and nothing else gives
 * 11500-1000-800+300 = 10000.
 */
fun BillOrderModel.calcDishesAmountExclTax(): Pair<Long, Long> {
    val isPaid = this.isPaid
    val serviceFee = this.serviceFee.value
    val gratuity = this.gratuity.value
    val temporaryCharge: Long = this.temporaryChargeList?.sumOf { it.amount } ?: 0L
    val unpaidAdditionalCost = this.unpaidAdditionalCostList.value.sumOf { it.amount.value }
    // Tax from calcTaxModelList takes priority over dishTax whenever that list has an entry.
    val dishTax =
        this.calcTaxModelList.takeIf { it.isNotEmpty() }?.sumOf { it?.taxAmount ?: 0L }
            ?: this.dishTax.value
    val billExemptFeeListAmount = this.billExemptFeeList.sumOf { it.amount ?: 0L }
    // Cash discount and round-down are added back only for a paid bill; otherwise each counts as
    // 0.
    val cashDiscount = if (isPaid) {
        this.bill?.fare?.cash_discount_total ?: 0L
    } else 0L
    val selectUserCouponPrice = this.selectUserCouponPrice.value
    val discountPriceValue = discountPrice.value
    val roundDownPriceValue = if (isPaid) roundDownPrice.value else 0L
    val payable =
        this.payable.value - serviceFee - gratuity - this.packageFee - this.deliveryFee - temporaryCharge - unpaidAdditionalCost - dishTax + billExemptFeeListAmount + cashDiscount +
                discountPriceValue +  selectUserCouponPrice + roundDownPriceValue

    val serviceFeeCard = this.serviceFeeCard.value
    val gratuityCard = this.gratuityCard.value
    val dishTaxCard =
        this.calcTaxModelList.takeIf { it.isNotEmpty() }?.sumOf { it?.cardTaxAmount ?: 0L }
            ?: this.dishTaxCard.value
    val billExemptFeeListCardAmount = this.billExemptFeeList.sumOf { it.cardAmount ?: 0L }
    val discountPriceCardValue = discountPriceCard.value
    val selectUserCouponPriceCard = this.selectUserCouponPriceCard.value
    val roundDownPriceCardValue = if (isPaid) roundDownPriceCard.value else 0L
    val temporaryChargeCard: Long = this.temporaryChargeListCard?.sumOf { it.amount } ?: 0L
    val unpaidAdditionalCostCard = this.unpaidAdditionalCostListCard.value.sumOf { it.amount.value }
    // The card side uses the same deliveryFee and cashDiscount as the cash side, since neither has
    // a card twin.
    val payableCard =
        this.payableCard.value - serviceFeeCard - gratuityCard - this.packageFeeCard - this.deliveryFee - temporaryChargeCard - unpaidAdditionalCostCard - dishTaxCard + billExemptFeeListCardAmount + cashDiscount +
                discountPriceCardValue +  selectUserCouponPriceCard + roundDownPriceCardValue

    return Pair(payable, payableCard)
}

/**
 * Sums each dish's price for its share and then subtracts the special discounts; isBeforeTax picks
 * the price before tax. Every dish must have a share_quantity, or the !! throws. Example: a price
 * of 1000 with share 1/3 gives 333.33, which becomes 333, and with share 2/3 it gives 667.
 */
fun BillOrderModel.calcSubtotal(isCardPrice: Boolean = false, isBeforeTax: Boolean = false): Long {
    // Special discounts are computed with the bill's inclusive-tax flag, read as false when null,
    // and with its paid flag.
    val totalSpecialDiscount = this.dishList.calcTotalSpecialDiscount(
        this.isDishesInclusiveTax ?: false,
        isCardPrice,
        this.isPaid
    )
    // each dish counts with its share: price * numerator / denominator, rounded half up
    val subtotal = this.dishList.sumOf {
        val salePrice = if (isBeforeTax) {
            it.getSalePriceBeforeTax(isCardPrice).toDouble().toBigDecimal()
        } else {
            it.getSalePrice(isCardPrice).toBigDecimal()
        }
        val sharedPrice = DecimalMath.multiply(salePrice, it.dishesItem.share_quantity!!.numerator.toBigDecimal())
        DecimalMath.divide(sharedPrice, it.dishesItem.share_quantity!!.denominator.toBigDecimal(), 0, RoundingMode.HALF_UP)
            .setScale(0).toLong()
    }
    return subtotal - totalSpecialDiscount
}

/**
 * && binds tighter than ||, so this means created, or paying with no payment info recorded yet (a
 * null or empty list).
 */
fun BillOrderModel.isCreatedOrder(): Boolean {
    return this.status == "created" || this.status == "paying" && this.paymentInfoList.isNullOrEmpty()
}

/**
 * A positive round-down is shown with "-" and a negative one with "+", both followed by the
 * absolute amount; zero gives an empty string. Example: 5 gives "-" plus the formatted 5, and -2
 * gives "+" plus the formatted 2.
 */
fun BillOrderModel.getRoundDownPriceString(isUseCardPrice: Boolean = false): String {
    val sign = if ((if (isUseCardPrice) this.roundDownPriceCard.value else this.roundDownPrice.value) > 0) {
        "-"
    } else {
        "+"
    }
    val amount = this.getRoundDownPrice(isUseCardPrice).value
    return if (amount != 0L) {
        "$sign${AmountFormatter.format(abs(amount))}"
    } else {
        ""
    }
}

/**
 * Lists commission fees for the checkout request: first each positive commission recorded in the
 * bill's payment info, then the current commission if it is above zero. Entries with zero or
 * missing amounts are dropped, and a missing name becomes an empty string.
 */
fun BillOrderModel.getCommissionFeeCheckoutParams(): List<CommissionFeeModel> {
    val commissionFeeCheckoutParams = arrayListOf<CommissionFeeModel>()
    this.bill?.paymentInfoList?.forEach {
        if ((it.commissionFeeAmount ?: 0L) > 0) {
            val commissionFeeModel = CommissionFeeModel(
                amount = it.commissionFeeAmount ?: 0L,
                name = it.commissionFeeName ?: ""
            )
            commissionFeeCheckoutParams.add(commissionFeeModel)
        }
    }
    if (this.commissionFeeModel.value.amount > 0) {
        commissionFeeCheckoutParams.add(this.commissionFeeModel.value)
    }
    return commissionFeeCheckoutParams
}

/**
 * Joins the last 8 characters of billId, left-padded with '0' when shorter, to 8 random digits,
 * giving 16 characters. Example: billId "A12345" gives "00A12345" followed by the digits. Each
 * call draws a new random part.
 */
fun BillOrderModel.getRandomEcrReferenceNumber(): String {
    val outletNumber = this.billId.takeLast(8).padStart(8, '0')
    val randomDigits = Random.nextInt(10000000, 100000000) // 8 digit
    return "$outletNumber$randomDigits"
}

/**
 * Saves the discount calculator state. When no calculator output is stored, fixed defaults are
 * used: position -1, index 0, diff 0, not solid, 2 decimal places and not integer.
 */
fun BillOrderModel.transformFeeSaveDiscountModel(): SaveDiscountInfoModel {
    return SaveDiscountInfoModel(
        discountType = this.orderDiscountInfo?.discountType.orEmpty(),
        calculation = SaveCalculatorOutputModel(
            showText = saveDiscountCalculatorOutputModel?.showText?.value.orEmpty(),
            calculatorValue = saveDiscountCalculatorOutputModel?.calculatorValue?.value.orEmpty(),
            decimalPosition = saveDiscountCalculatorOutputModel?.decimalPosition?.value ?: -1,
            decimalInputIndex = saveDiscountCalculatorOutputModel?.decimalInputIndex ?: 0,
            diffMoney = saveDiscountCalculatorOutputModel?.diffMoney ?: 0L,
            solid = saveDiscountCalculatorOutputModel?.solid ?: false,
            decimalPlaces = saveDiscountCalculatorOutputModel?.decimalPlaces ?: 2,
            isInteger = saveDiscountCalculatorOutputModel?.isInteger ?: false
        ),
        discountChooseReason = this.orderDiscountInfo?.discountType?.let {
            // A discount of type "amount" saves the amount reason index and any other type saves
            // the percentage index; with no discount info the value is -1.
            if (it == "amount") this.selectReasonAmountIndex.value else this.selectReasonPercentageIndex.value
        } ?: -1,
        discountOtherReason = this.discountOtherReason.value
    )
}

/**
 * Describes one dish's special discount for saving, with both the cash and card discount values.
 * Extra needing ids and extra option ids are joined with the default ", " separator, and a null or
 * empty list gives an empty string.
 */
fun BillOrderModel.transformFeeSaveSpecialDiscountModel(dish: UnpaidDishesModel): SaveSpecialDiscountModel {
    return SaveSpecialDiscountModel(
        subOrderId = dish.subOrderId,
        dishId = dish.dishesItem.id,
        dishTypeId = dish.dishesItem.spuId,
        dishName = dish.dishesItem.spuName,
        specId = dish.dishesItem.spec.id,
        specName = dish.dishesItem.spec.name,
        extraNeedingId = dish.dishesItem.extraNeedings?.let { if (it.isEmpty()) "" else it.joinToString { it.id } }
            .orEmpty(),
        extraNeedingContent = dish.dishesItem.extraOptions?.let { if (it.isEmpty()) "" else it.joinToString { it.id } }
            .orEmpty(),
        specialDiscount = dish.special_discount.value,
        specialDiscountCard = dish.specialDiscountCard.value,
        specialDiscountDishAllQuantity = dish.specialDiscountDishShareQuantity,
        specialDiscountDishQuantity = dish.specialDiscountDishQuantity
    )
}
