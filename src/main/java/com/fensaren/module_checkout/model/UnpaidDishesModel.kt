/*
 * Models an unpaid dish row for checkout and derives its billable quantity, display quantity and
 * price. getQuantityBigDecimal chooses between the special-discount quantity and the dish's own
 * quantity, and getDishPrice prices that quantity. getQuantityString makes the same choice, so the
 * shown quantity matches the priced one. Selection and discount fields are Compose MutableState,
 * so deepCopy builds fresh state holders.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.SpecialDiscountModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import java.math.BigDecimal
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.checkout.model.deepCopy
import com.fensaren.data.order.model.detail_v2.deepCopy
import decimal.DecimalMath
import java.math.RoundingMode
import kotlin.math.roundToLong

/**
 * One row of an unpaid order; subItems nest further rows of the same type, and the Card-suffixed
 * fields hold a second discount and coupon amount beside the plain ones.
 */
data class UnpaidDishesModel(
    val dishesItem: DishesItem,
    val subOrderId: String,
    var uid: String? = null,
    var subItems: MutableList<UnpaidDishesModel>? = null,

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

/**
 * 深拷贝：data class + 内部 MutableState
 * 保留当前真实值，并为字段生成独立的 MutableState
 */
fun List<UnpaidDishesModel>.deepCopy(): SnapshotStateList<UnpaidDishesModel> {
    /**
     * The result is a snapshot-backed list, so Compose observes rows added to or removed from the
     * copy.
     */
    return map { it.deepCopy() }.toMutableStateList()
}


/***
 * 获取 dish 价格
 */
fun UnpaidDishesModel.getDishPrice(isUseCardPrice: Boolean): Long {
    // The quantity becomes a Double and the product is rounded to the nearest Long, e.g. a sale
    // price of 1000 times 0.3333 gives 333.3, which becomes 333.
    return (getSalePrice(isUseCardPrice) * (getQuantityBigDecimal().toDouble())).roundToLong()
}


/**
 * A positive specialDiscountDishQuantity makes the special-discount share the source; otherwise
 * the dish's share_quantity and quantity are read.
 */
fun UnpaidDishesModel.getQuantityBigDecimal(): BigDecimal {
    return if (specialDiscountDishQuantity > 0) {
        // 检查特殊折扣分子是否为0（如果为0，则使用quantity）
        val numerator = specialDiscountDishShareQuantity
        // A null share falls back to the whole count; the fraction branch runs whenever
        // decimalPart() is null or its numerator is non-zero.
        if (numerator != null && numerator.decimalPart()?.numerator != 0) {
            // The result is numerator over denominator alone, with scale 4 and HALF_UP, so 1/3
            // yields 0.3333 and 2/3 yields 0.6667.
            DecimalMath.divide(
                BigDecimal(numerator.numerator.toFloat().toString()),
                BigDecimal(numerator.denominator.toFloat().toString()),
                4,
                RoundingMode.HALF_UP
            )
        } else {
            // No share, or a zero numerator, uses the integer count, e.g. 2 stays 2.
            BigDecimal.valueOf(specialDiscountDishQuantity.toLong())
        }
    } else {
        val numerator = dishesItem.share_quantity
        // Same rule as the special-discount branch, applied to the dish's own share and quantity.
        if (numerator != null && numerator.decimalPart()?.numerator != 0) {
            DecimalMath.divide(
                BigDecimal(numerator.numerator.toFloat().toString()),
                BigDecimal(numerator.denominator.toFloat().toString()),
                4,
                RoundingMode.HALF_UP
            )
        } else {
            BigDecimal.valueOf(dishesItem.quantity.toLong())
        }
    }
}

/**
 * 获取 UI 显示的数量字符串
 * 当分子为0时，只显示整数部分，不显示分数形式
 *
 * 显示规则：
 * - 特殊折扣菜品：
 *   1. 无分子（起购数量单位是个）：显示 specialDiscountDishQuantity
 *   2. 分子为0（shareQuantity数量单位是份，数量是0）：显示 specialDiscountDishQuantity
 *   3. 分子>0（既有数量也有份）：显示 1/3 格式
 * - 普通菜品：
 *   1. 无分子（起购数量单位是个）：显示 dishesItem.quantity
 *   2. 分子为0（shareQuantity数量单位是份，数量是0）：显示 dishesItem.quantity
 *   3. 分子>0（既有数量也有份）：显示 1/3 格式
 */
fun UnpaidDishesModel.getQuantityString(): String {
    // These tests mirror getQuantityBigDecimal, so a row shown as "1/3" is the one priced at
    // 0.3333.
    return if (specialDiscountDishQuantity > 0) {
        // 特殊折扣菜品
        val quantityStr = specialDiscountDishQuantity.toString()
        val numerator = specialDiscountDishShareQuantity
        if (numerator != null && numerator.decimalPart()?.numerator != 0) {
            // 有份数且不为0，显示分数格式
            "${numerator.numerator}/${numerator.denominator}"
        } else {
            // 无份数或份数为0，只显示数量
            quantityStr
        }
    } else {
        // 普通菜品
        val numerator = dishesItem.share_quantity
        if (numerator != null && numerator.decimalPart()?.numerator != 0) {
            // 有份数且不为0，显示分数格式
            "${numerator.numerator}/${numerator.denominator}"
        } else {
            // 无份数或份数为0，只显示数量
            dishesItem.quantity.toString()
        }
    }
}

fun UnpaidDishesModel.deepCopy(): UnpaidDishesModel {
    // Each MutableState is recreated with the current value, so copy and source share no
    // observable state. subItems are copied recursively, while String and BigDecimal fields are
    // immutable and can be shared.
    return UnpaidDishesModel(
        dishesItem = this.dishesItem.deepCopy(),
        subOrderId = this.subOrderId,
        uid = this.uid,
        subItems = this.subItems?.map { it.deepCopy() }?.toMutableList(),
        specialDiscountDishQuantity = this.specialDiscountDishQuantity,
        specialDiscountDishShareQuantity = this.specialDiscountDishShareQuantity?.copy(),
        special_discount = mutableStateOf(this.special_discount.value?.deepCopy()),
        specialDiscountCard = mutableStateOf(this.specialDiscountCard.value?.deepCopy()),
        ruleQuantity = this.ruleQuantity,
        dualPriceEnable = this.dualPriceEnable,
        isFeeV2 = this.isFeeV2,
        billId = this.billId,
        isSelect = mutableStateOf(this.isSelect.value),
        dishCouponAmount = this.dishCouponAmount,
        dishCouponAmountCard = this.dishCouponAmountCard
    )
}
