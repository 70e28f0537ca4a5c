package order.fee

import com.fensaren.data.order.model.detail_v2.OrderDetailModel

/**
 * With all defaults, buildFeeItems returns an empty list.
 */
data class OrderFeeData(
    val orderDetail: OrderDetailModel? = null,
    val isDishesInclusiveTax: Boolean = false,
    val serviceFeeTaxable: Boolean = false,
)

/** The fee rows' input as the second screen passes it: the order and its two tax flags. */
fun OrderFeeData(orderModel: OrderDetailModel?, isShowDialog: Boolean, diningOptions: Boolean, unit: Unit = Unit): OrderFeeData =
    OrderFeeData(orderDetail = orderModel, isDishesInclusiveTax = isShowDialog, serviceFeeTaxable = diningOptions)

/** The fee rows of an order (buildFeeItems), reached as OrderFeeInfoBuilder.buildFeeItems. */
object OrderFeeInfoBuilder {
    fun buildFeeItems(state: OrderFeeData): List<OrderFeeInfoItem> = order.fee.buildFeeItems(state)
}
