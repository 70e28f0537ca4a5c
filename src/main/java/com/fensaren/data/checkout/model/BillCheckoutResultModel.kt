package com.fensaren.data.checkout.model

import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.module_data.R

/**
 * Result of a bill checkout: whether the bill (and the order) is now paid, the checkout record,
 * and points earned/redeemed for a member.
 */
data class BillCheckoutResultModel(
    val checkoutRecordId: String? = null,
    val isBillClose: Boolean = false,
    val isOrderClose: Boolean = false,
    val unpaid_amount: Long = 0L,
    val backend_receive_amount: Long? = null,
    val error_dishes_items: List<DishesItem>? = null,
    val order_reward_points: Long? = null,
    val point_redeem: Long? = null,
    val point_left: Long? = null,
    val points_activity: PointsActivityModel? = null,
)

/** The whole order is paid once the bill closes and nothing is left unpaid. */
fun BillCheckoutResultModel.isFullyPaid(): Boolean = isOrderClose || (isBillClose && unpaid_amount <= 0L)

/** A title/amount pair shown in the points row after checkout. */
data class BillCheckoutResultShowModel(
    val title: String,
    val amount: String,
)

/** Rows for earned, redeemed and remaining points; rows without a value are left out. */
fun BillCheckoutResultModel.getPointShowModels(): List<BillCheckoutResultShowModel> {
    val result = mutableListOf<BillCheckoutResultShowModel>()
    order_reward_points?.let {
        result.add(BillCheckoutResultShowModel(StringResUtils.getStringResource(R.string.points_earned), "+$it"))
    }
    point_redeem?.takeIf { it > 0 }?.let {
        result.add(BillCheckoutResultShowModel(StringResUtils.getStringResource(R.string.points_redeemed), "-$it"))
    }
    point_left?.let {
        result.add(BillCheckoutResultShowModel(StringResUtils.getStringResource(R.string.points_balance), it.toString()))
    }
    return result
}

@get:JvmName("pointShowModelsOf")
val BillCheckoutResultModel.pointShowModels: List<BillCheckoutResultShowModel>
    get() = getPointShowModels()
