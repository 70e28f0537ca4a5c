package com.fensaren.module_checkout

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.CheckoutEndpoints
import backend.HistoryDish
import backend.HistoryOrder
import backend.OrderEndpoints
import backend.OrderHistoryEndpoints
import backend.TakenDish
import backend.TakenOrder
import backend.TakenRound
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.orderpin.AppStart
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Orders to pay in the backend stand-in, and the bill page. */
object CheckoutSetup {
    private var orders = 0

    /** The shop's pay channels (enum to name; method "" and open), set before the sign-in syncs the shop's settings. */
    fun payChannels(vararg channels: Pair<String, String>) {
        CheckoutEndpoints.setPaymentConfiguration(AppStart.backend, AppStart.shop.shopId, JsonObject().apply {
            add("pay_channel_list", JsonArray().apply {
                channels.forEach { (enum, name) ->
                    add(JsonObject().apply {
                        addProperty("id", enum); addProperty("name", name); addProperty("enum", enum)
                        addProperty("method_enum", ""); addProperty("is_open", true)
                    })
                }
            })
        })
    }

    /** An open take-away order of [dishes] (name to quantity and unit price) in the stand-in; its id. */
    fun orderToPay(vararg dishes: Triple<String, Int, Long>): String {
        val id = "o36" + (++orders)
        val lines = dishes.mapIndexed { i, (name, quantity, price) ->
            TakenDish("$id-d$i", "dish$i", "sku$i", name, quantity, price, false, null, null, false, "", JsonArray(), JsonArray())
        }
        val order = TakenOrder(id, AppStart.shop.shopId, "take-away", "pos", null, null, null, 1, null, null, AppStart.cashier.userId)
        order.rounds += TakenRound("$id-s1", id, "confirmed", "pos", null, lines.toMutableList())
        OrderEndpoints.state(AppStart.backend).orders[id] = order
        OrderHistoryEndpoints.addOrder(AppStart.backend, HistoryOrder(id, AppStart.shop.shopId, "take-away", "UNPAID", createdBy = AppStart.cashier.userId,
            dishes = lines.map { HistoryDish(it.id, it.name, it.quantity, it.unitPrice, "$id-s1") }))
        return id
    }

    /** The checkout page of [orderId], as the order screens open it. */
    fun openBill(orderId: String): BillActivity {
        ARouter.getInstance().build("/module_checkout/checkout_page").withString("orderId", orderId).navigation()
        return AppStart.start(AppStart.nextStarted()!!) as BillActivity
    }

    /** Taps the Compose node showing [text] (or its nearest clickable ancestor). */
    fun tapText(activity: Activity, text: String) {
        val nodes = AppStart.roots(activity).flatMap { AppStart.nodes(it) }
        val node = nodes.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            ?: error("no '$text' on the screen: ${AppStart.screenText(activity)}")
        var n: SemanticsNode? = node
        while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
        (n ?: error("'$text' is not clickable")).config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.waitUntil(1) { false }
    }
}
