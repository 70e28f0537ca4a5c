/*
 * Carries the four nullable raw status strings that the strategies compare.
 */
package order.status

data class Order(
    val orderStatus: String?,
    val mealPrepareStatus: String?,
    val paidStatus: String?,
    val fulfillmentStatus: String?
)
