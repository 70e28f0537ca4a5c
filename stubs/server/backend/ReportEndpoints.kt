// Stand-in endpoint of the backend's report service (reportapi.ReportApi of the app), part of the backend stand-in
// (BackendServer.kt): the sales report to print for a period (the web page's "print report"). It is worked out from the
// shop's order history (OrderHistoryEndpoints): the orders paid in the period, their bills' payments and their dishes.
// Amounts are in minor units.
package backend

object ReportEndpoints : Endpoints {

    private fun row(name: String, quantity: Int, amount: Long) = mapOf("name" to name, "quantity" to quantity, "amount" to amount)

    override fun register(server: BackendServer) {
        server.post("orderpin/report/b/v3/print_data") { r ->
            r.requireSession()
            val shopId = r.string("shop_id")?.takeIf { it.isNotEmpty() } ?: r.requireSession().shopId
            val start = r.body.get("start_time")?.asLong ?: 0L
            val end = r.body.get("end_time")?.asLong ?: Long.MAX_VALUE
            val orders = OrderHistoryEndpoints.state(server).orders.values
                .filter { it.shopId == shopId && it.status in setOf("PAID", "REFUNDED") && it.createAt in start..end }
            val payments = orders.flatMap { o -> o.bills.flatMap { it.transactions } }
            val paid = payments.sumOf { it.amount }
            val refunded = payments.sumOf { it.refundedAmount }
            // a payment method's name as the shop's payment setting names its channel
            val channels = StoreSettingsEndpoints.state(server).documents[StoreSettingsEndpoints.PAYMENT_SETTING]?.get(shopId)
                ?.getAsJsonArray("pay_channel_list")?.map { it.asJsonObject }.orEmpty()
            fun channelName(id: String) = channels.firstOrNull { it.get("id")?.asString == id }?.get("name")?.asString ?: id
            val dishes = orders.flatMap { it.dishes }
            mapOf("self_operated_order_report" to mapOf(
                "sales_overview" to mapOf(
                    "paid_orders_quantity" to orders.size, "total_paid" to paid, "total_refund" to refunded,
                    "actual_sales" to paid - refunded, "tips_total" to payments.sumOf { it.tips },
                    "refunded_orders_quantity" to orders.count { o -> o.bills.any { it.refundedAmount > 0 } },
                ),
                "payment_method_report" to mapOf(
                    "items" to payments.groupBy { it.payChannel }.map { (c, l) -> row(channelName(c), l.size, l.sumOf { it.amount }) },
                    "total_quantity" to payments.size, "total_amount" to paid,
                ),
                "product_report" to mapOf(
                    "items" to dishes.groupBy { it.name }.map { (n, l) -> row(n, l.sumOf { it.quantity }, l.sumOf { it.subTotal }) },
                    "quantity" to dishes.sumOf { it.quantity }, "amount" to dishes.sumOf { it.subTotal },
                ),
            ))
        }
    }
}
