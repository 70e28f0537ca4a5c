package com.fensaren.module_delivery.common.model

import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.delivery.common.model.DeliveryAddress
import com.fensaren.data.checkout.model.SpecialDiscount
import com.fensaren.data.table.model.GiftCardInfoModel

/** One value of a dish's extra (an option, or a priced add-on with its quantity). */
data class ExtraValueVO(
    val name: String?,
    val quantity: Number?,
    val price: Long,
)

/** One extra of a dish and its chosen values. */
data class ExtraOptionVO(
    val values: List<ExtraValueVO>?,
)

/** A dish line as the order detail's product list shows it. */
data class DishesItemVO(
    val extraNeeding: List<ExtraOptionVO>? = null,
    val extraOptions: List<ExtraOptionVO>? = null,
    val id: String? = null,
    val name: String? = null,
    val skuName: String? = null,
    val skuId: String? = null,
    val quantity: Int = 0,
    val shareQuantity: ShareQuantity? = null,
    /** The line total shown next to the name. */
    val dishesTotal: Long? = null,
    val subTotal: Long? = null,
    val originTotal: Long? = null,
    val specialDiscount: SpecialDiscount? = null,
    val remark: String? = null,
    val isTakeaway: Boolean? = null,
    val isOpenPrice: Boolean? = null,
    val isInclusiveTax: Boolean? = null,
    val isTaxFree: Boolean? = null,
    val isWeightDishes: Boolean? = null,
    val weight: Double? = null,
    val weightUnit: String? = null,
    val giftCardInfo: GiftCardInfoModel? = null,
    val isCanceled: Boolean = false,
    /** The kitchen finished the dish. */
    val isCompleted: Boolean? = null,
) {
    val giftCardInfoModel: GiftCardInfoModel?
        get() = giftCardInfo
}

/** A dish line of an online order, with the names the online order detail builds it with. */
fun DishesItemVO(
    parent: List<ExtraOptionVO>?,
    options: List<ExtraOptionVO>?,
    id: String,
    name: String,
    categoryName: String?,
    categoryId: String?,
    count: Int,
    price: Long,
    unitPrice: Long,
    remark: String?,
    defaultSelected: Boolean,
    is_inclusive_tax: Boolean?,
    is_tax_free: Boolean?,
    is_weight_dishes: Boolean?,
    weight: Double?,
    weightUnit: String?,
    is_out_of_stock: Boolean,
    is_dish: Boolean,
) = DishesItemVO(
    extraNeeding = parent,
    extraOptions = options,
    id = id,
    name = name,
    skuName = categoryName,
    skuId = categoryId,
    quantity = count,
    dishesTotal = price,
    subTotal = price,
    originTotal = unitPrice * count,
    remark = remark,
    isInclusiveTax = is_inclusive_tax,
    isTaxFree = is_tax_free,
    isWeightDishes = is_weight_dishes,
    weight = weight,
    weightUnit = weightUnit,
    isCompleted = is_dish,
)

// The other order detail parts, with the names the online order detail builds them with.

fun OrderProductInfoVO(remark: String?, dishes: List<DishesItemVO>?) =
    OrderProductInfoVO(remark = remark, dishesList = dishes?.toMutableList())

fun OrderRefundInfoVO(status: String?, amount: Long?, reason: String?, server: String?, dueTime: Long?) =
    OrderRefundInfoVO(server = server, amount = amount, reason = reason, time = dueTime, isSettled = status == "settled")

fun OnlineOrderCustomerInfoVO(
    name: String?,
    mobile: String?,
    deliveryType: String?,
    isPickUpNow: Boolean?,
    is_booking_order: Boolean?,
    pickUpTime: Long?,
    deliveryTime: Long?,
    estimatedDriverArrivalAt: Long?,
    deliveryAddress: DeliveryAddress?,
    // only keeps this builder apart from the constructor, which takes the same types
    @Suppress("UNUSED_PARAMETER") builder: Unit = Unit,
) = OnlineOrderCustomerInfoVO(
    name = name,
    phone = mobile,
    deliveryMethod = deliveryType,
    isPickUpNow = isPickUpNow,
    isBookingOrder = is_booking_order,
    pickUpTime = pickUpTime,
    deliveryTime = deliveryTime,
    estimatedDriverArrivalAt = estimatedDriverArrivalAt,
    deliveryAddress = deliveryAddress,
)

fun OnlineOrderBillInfoVO(
    productsOriginalAmount: Long?,
    productsDiscountedAmount: Long?,
    serviceFee: com.fensaren.data.delivery.common.model.DeliveryServiceFeeModel?,
    extraFeeList: List<com.fensaren.data.delivery.common.model.DeliveryExtraFeeModel>?,
    deliveryFee: Long?,
    packageFee: Long?,
    productsTax: List<com.fensaren.data.delivery.common.model.DeliveryTaxModel>?,
    totalUnpaidAmount: Long?,
    coupon: String?,
    tipsAmount: Long?,
    // only keeps this builder apart from the constructor, which takes the same types
    @Suppress("UNUSED_PARAMETER") builder: Unit = Unit,
) = OnlineOrderBillInfoVO(
    dishesTotalPreTax = productsOriginalAmount,
    couponAmount = productsDiscountedAmount,
    serviceFee = serviceFee,
    extraFeeList = extraFeeList,
    deliveryFee = deliveryFee,
    packageFee = packageFee,
    taxes = productsTax,
    totalPrice = totalUnpaidAmount,
    extraInfo = coupon,
    tipsAmount = tipsAmount,
)
