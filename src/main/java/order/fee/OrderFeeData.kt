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
