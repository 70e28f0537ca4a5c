/*
 * Converts a DeliveryOrderDetailModel into the sections of OnlineOrderDetailBodyVO.
 * transformOnlineOrderDetailToVO builds each section on its own from the model, and calls
 * createDishVO once per dish item with the order status. A section is null when its source data is
 * missing or its condition fails. The payment object is the same reference in the input model and
 * in the transaction section, so tips written to it also show on the input.
 */
@file:JvmName("OnlineOrderDetailBodyVOKt")

package com.fensaren.module_delivery.common.model

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.DishesItemInfoItemModel
import com.fensaren.module_common.ext.BooleanUtils

/**
 * Builds one dish row. Extras are split by type into per-serving "needing" groups and plain
 * "option" groups, and extras of any other type are dropped.
 */
private fun createDishVO(
    dishesItemInfoItem: DishesItemInfoItemModel,
    orderStatus: String
): DishesItemVO {
    // A dish is marked only while the order is not cancelled, completed or refunded and is_ready
    // passes BooleanUtils.isTrue. Any other status string, including an unknown one, does not
    // block it.
    val isDish = listOf(
        "cancelled",
        "completed",
        "refunded"
    ).contains(orderStatus).not() && BooleanUtils.isTrue(dishesItemInfoItem.is_ready)

    // count parses the quantity string: "3" gives 3, while null or non-numeric text gives 0.
    return DishesItemVO(
        // Required extras: the price is charged per serving
        parent = dishesItemInfoItem.extraOptionList?.filter { it.type == "needing" }?.map { option ->
            ExtraOptionVO(
                option.values?.map { value ->
                    val count = value.single_serving_quantity ?: 0
                    // A missing single_serving_quantity counts as 0, which makes the subtotal 0.
                    // For example, price 150 with quantity 2 gives 300.
                    ExtraValueVO(
                        value.name,
                        count,
                        value.price * count
                    )
                }
            )
        },
        options = dishesItemInfoItem.extraOptionList?.filter { it.type == "option" }?.map { option ->
            ExtraOptionVO(
                option.values?.map { value -> ExtraValueVO(value.name, value.quantity, value.price) }
            )
        },
        id = dishesItemInfoItem.id,
        name = dishesItemInfoItem.name,
        categoryName = dishesItemInfoItem.sku_attribute?.name,
        categoryId = dishesItemInfoItem.sku_attribute?.id,
        count = dishesItemInfoItem.quantity?.toIntOrNull() ?: 0,
        price = dishesItemInfoItem.fare.itemTotal,
        unitPrice = dishesItemInfoItem.fare.price,
        remark = dishesItemInfoItem.remark,
        defaultSelected = false,
        is_inclusive_tax = dishesItemInfoItem.is_inclusive_tax,
        is_tax_free = dishesItemInfoItem.is_tax_free,
        is_weight_dishes = dishesItemInfoItem.is_weight_dishes,
        weight = dishesItemInfoItem.weight,
        weightUnit = dishesItemInfoItem.weight_unit,
        is_out_of_stock = false,
        is_dish = isDish
    )
}

/**
 * Transform an order detail model to the online order detail body VO.
 */
fun transformOnlineOrderDetailToVO(
    orderDetail: DeliveryOrderDetailModel
): OnlineOrderDetailBodyVO {
    // dishes is null when dishesItemInfo or its items are null. Otherwise it keeps the order of
    // the items.
    val productInfo = OrderProductInfoVO(
        remark = orderDetail.remark,
        dishes = orderDetail.dishesItemInfo?.items?.map {
            createDishVO(it, orderDetail.status)
        }
    )

    // This depends on the is_cancelled flag, not on status, so it can exist alongside refundInfo.
    val cancelInfo = if (orderDetail.is_cancelled) {
        OrderCancelInfoVO(
            totalAmount = orderDetail.fare.totalPrice,
            server = orderDetail.cancelBy,
            reason = orderDetail.cancelReason,
            cancelTime = orderDetail.times.cancelledAt
        )
    } else null

    // Only the amount is filled. It reuses totalPrice, the same value used for the cancel total
    // and the unpaid amount.
    val refundInfo = if (orderDetail.status == "refunded") {
        OrderRefundInfoVO(
            status = null,
            amount = orderDetail.fare.totalPrice,
            reason = null,
            server = null,
            dueTime = null
        )
    } else null

    // This is null when the order has no customer model, even if the delivery and time fields are
    // set.
    val customerInfo = orderDetail.customerModel?.let { customer ->
        OnlineOrderCustomerInfoVO(
            name = customer.name,
            mobile = customer.mobile,
            deliveryType = orderDetail.deliveryMethod,
            isPickUpNow = orderDetail.is_pick_up_now,
            is_booking_order = orderDetail.is_booking_order,
            pickUpTime = orderDetail.times.pickUpAt,
            deliveryTime = orderDetail.times.selfDeliveryAt,
            estimatedDriverArrivalAt = orderDetail.times.estimatedDriverArrivalAt,
            deliveryAddress = orderDetail.delivery_address
        )
    }

    val billInfo = OnlineOrderBillInfoVO(
        productsOriginalAmount = orderDetail.fare.dishes_total_pre_tax,
        productsDiscountedAmount = orderDetail.fare.coupon_amount,
        serviceFee = orderDetail.fare.service_fee,
        extraFeeList = orderDetail.fare.extra_fee_list,
        deliveryFee = orderDetail.fare.delivery_fee,
        packageFee = orderDetail.fare.package_fee,
        productsTax = orderDetail.fare.taxes,
        totalUnpaidAmount = orderDetail.fare.totalPrice,
        coupon = orderDetail.extra_info,
        tipsAmount = orderDetail.fare.tips_amount
    )

    // Both a payment and its platform are required. A payment without a platform gives no
    // transaction section.
    val transactionInfo = if (orderDetail.payment?.platform != null) {
        OnlineOrderTransactionInfoVO(
            payment = orderDetail.payment,
            payTime = orderDetail.times.paidAt
        ).apply {
            // Null tips count as 0, and only positive tips are copied. payment cannot be null here
            // because the check above read payment?.platform.
            if ((orderDetail.fare.tips_amount ?: 0L) > 0L) {
                payment!!.tipsAmount = orderDetail.fare.tips_amount
            }
        }
    } else null

    // The third-party delivery info is passed through unchanged.
    return OnlineOrderDetailBodyVO(
        orderId = orderDetail.orderId,
        status = orderDetail.status,
        platform = orderDetail.platform,
        productInfo = productInfo,
        cancelInfo = cancelInfo,
        refundInfo = refundInfo,
        customerInfo = customerInfo,
        billInfo = billInfo,
        transactionInfo = transactionInfo,
        thirdPartyDeliveryInfo = orderDetail.third_party_delivery_info,
    )
}
