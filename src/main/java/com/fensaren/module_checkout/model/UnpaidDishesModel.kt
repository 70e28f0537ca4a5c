package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.SpecialDiscountModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import java.math.BigDecimal

/**
 * Unpaid dish in a sub-order; subItems nests the same type. copy() is shallow, so a copy shares
 * its isSelect and discount MutableState holders with the original, and setting a value on one
 * changes both.
 */
data class UnpaidDishesModel(
    val dishesItem: DishesItem,
    val subOrderId: String,
    var uid: String? = null,
    var subItems: List<UnpaidDishesModel>? = null,

    var specialDiscountDishQuantity: Int = 0,
    var specialDiscountDishShareQuantity: ShareQuantity? = null,
    var special_discount: MutableState<SpecialDiscountModel?> = mutableStateOf(null),
    var specialDiscountCard: MutableState<SpecialDiscountModel?> = mutableStateOf(null),
    var ruleQuantity: Int = 0,//规则中的数量
    var dualPriceEnable: Boolean = false,

    val isFeeV2: Boolean,

    var billId: String? = null,//账单id

    var isSelect: MutableState<Boolean> = mutableStateOf(false),
    var dishCouponAmount: BigDecimal = BigDecimal.ZERO,
    var dishCouponAmountCard: BigDecimal = BigDecimal.ZERO,
)
