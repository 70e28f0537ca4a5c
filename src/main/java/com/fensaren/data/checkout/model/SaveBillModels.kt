/*
 * Holds the request and response shapes for saving a split bill. Each BillListItemModel lists the
 * bill's dishes (possibly fractional via ShareQuantity), extra costs and package fee. Its
 * FeeSaveInfoModel snapshot keeps discount, coupons, tips, temporary charges, special discounts
 * and fee exemptions. BillSplitResultModel is what comes back. Gson uses the SerializedName keys,
 * and other fields go by their Kotlin names.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.model.detail_v2.FeeExemptModel
import com.google.gson.annotations.SerializedName

/** One bill of a split, as sent to the save-split-bill endpoint. */
data class BillListItemModel(
    @SerializedName("bill_id") val billId: String = "",
    @SerializedName("bill_index") val billIndex: Long = 0L,
    @SerializedName("additional_cost_list") val additionalCostList: List<SaveBillAdditionalCostModel>? = null,
    @SerializedName("dishes_list") val dishesList: List<SaveBillDishesItemModel>? = null,
    @SerializedName("package_fee") val packageFee: Long = 0L,
    @SerializedName("seat_number") val seatNumber: String = "",
    @SerializedName("fee_save_info") val feeSaveInfo: FeeSaveInfoModel? = null,
)

data class SaveBillAdditionalCostModel(
    val amount: Long? = null,
    val name: String = "",
)

/**
 * quantity counts whole units and defaults to 1; shareQuantity, when set, gives a fraction of a
 * dish, e.g. 1/3 when one dish is split across three bills.
 */
data class SaveBillDishesItemModel(
    val id: String = "",
    val quantity: Int = 1,
    @SerializedName("sub_order_id") val subOrderId: String = "",
    @SerializedName("share_quantity") val shareQuantity: ShareQuantity? = null,
)

/** Fee operations of a bill kept with it, so they can be restored when the bill is reopened. */
data class FeeSaveInfoModel(
    val saveDiscountInfoModel: SaveDiscountInfoModel? = null,
    val saveSelectedCoupons: List<UserCouponListModel>? = null,
    val saveTipsInfo: SaveTipsInfoModel? = null,
    val saveTemporaryCharges: List<SaveTemporaryChargeModel>? = null,
    val saveSpecialDiscountList: List<SaveSpecialDiscountModel>? = null,
    val savedBillExemptFeeList: List<FeeExemptModel>? = null,
    val feeExemptReason: String? = null,
    val granterPinCode: String? = null,
)

/**
 * tipsType and tipsValue keep the tip as entered, as strings; tipsAmount holds the resulting
 * amount.
 */
data class SaveTipsInfoModel(
    val tipsType: String = "",
    val tipsValue: String = "",
    val tipsAmount: Long = 0L,
)

data class SaveTemporaryChargeModel(
    val amount: Long = 0L,
    val name: String = "",
)

/**
 * calculation keeps the discount keypad's state for reopening, and discountChooseReason stays -1
 * unless a reason was chosen.
 */
data class SaveDiscountInfoModel(
    val discountType: String = "",
    val calculation: SaveCalculatorOutputModel? = null,
    val discountChooseReason: Int = -1,
    val discountOtherReason: String = "",
)

/** The discount calculator's state, so the keypad shows the same input when reopened. */
data class SaveCalculatorOutputModel(
    val showText: String = "",
    val calculatorValue: String = "",
    val decimalPosition: Int = -1,
    val decimalInputIndex: Int = 0,
    val diffMoney: Long = 0L,
    val solid: Boolean = false,
    val decimalPlaces: Int = 2,
    val isInteger: Boolean = false,
)

/**
 * Ties a discount to one dish line by sub-order, dish, spec and extra needing. It keeps both
 * specialDiscount and specialDiscountCard, and the covered quantity both as a whole count and as a
 * share fraction.
 */
data class SaveSpecialDiscountModel(
    val subOrderId: String = "",
    val dishId: String = "",
    val dishTypeId: String? = null,
    val dishName: String? = null,
    val specId: String? = null,
    val specName: String? = null,
    val extraNeedingId: String = "",
    val extraNeedingContent: String = "",
    val specialDiscount: SpecialDiscountModel? = null,
    val specialDiscountCard: SpecialDiscountModel? = null,
    val specialDiscountDishAllQuantity: ShareQuantity? = null,
    val specialDiscountDishQuantity: Int = 0,
)

/** The backend's answer to saving a split. */
data class BillSplitResultModel(
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("edit_at") val editAt: Long? = null,
    @SerializedName("bill_list") val billList: List<BillListItemModel>? = null,
)
