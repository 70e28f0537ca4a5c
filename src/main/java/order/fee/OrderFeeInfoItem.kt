/*
 * One fee row: its label, cash amount and optional card amount.
 */
package order.fee

data class OrderFeeInfoItem(
    val name: String,
    val cashPrice: Long,
    val cardPrice: Long? = null
)
