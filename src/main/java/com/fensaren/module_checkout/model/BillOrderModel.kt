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

/**
 * A data class copy() is shallow: the MutableState holders, SnapshotStateLists and plain lists are
 * handed to the copy as the same instances. A write such as payable.value on a copy therefore also
 * changes the original. Reassign a field with a new mutableStateOf(...) when the copy must stay
 * separate. Most amounts come in pairs, a plain field and a "Card" field, and each member of a
 * pair is updated on its own. dishList has no default and must always be passed. The two reason
 * indices start at -1, which is never a valid list index. status starts as "created", and crm_user
 * starts as a non-null placeholder customer.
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
    var selectUserCoupon : MutableState<UserCouponListModel>?=null,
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
    // Declared in the body rather than the constructor, so equals, hashCode, toString and copy()
    // ignore it. Each copy() gets its own new, empty list, and tax entries must be added again
    // after copying. As a SnapshotStateList, additions and removals are seen by Compose readers.
    val calcTaxModelList: SnapshotStateList<CalcTaxModel> = SnapshotStateList()
}
