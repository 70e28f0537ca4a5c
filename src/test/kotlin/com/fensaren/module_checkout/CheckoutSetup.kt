package com.fensaren.module_checkout

import android.app.Activity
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

    /**
     * Lays the page's Compose roots out now: Compose does a layout that no view measure asks for while the
     * window draws, and Robolectric's windows never draw, so parts added later would stay unplaced.
     */
    fun settle(activity: Activity) {
        AppStart.roots(activity).forEach { root ->
            root.javaClass.getMethod("measureAndLayout", Boolean::class.javaPrimitiveType).invoke(root, true)
        }
    }

    /** Taps what shows [text] on the laid-out page. */
    fun tap(activity: Activity, text: String) {
        settle(activity)
        AppStart.clickText(activity, text)
        settle(activity)
    }
}
