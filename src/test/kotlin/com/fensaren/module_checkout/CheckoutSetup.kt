package com.fensaren.module_checkout

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import org.robolectric.shadows.ShadowDialog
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

    /**
     * The shop's pay channels (enum to name; open; method from [methods], else ""), set before the sign-in syncs
     * the shop's settings.
     */
    fun payChannels(vararg channels: Pair<String, String>, methods: Map<String, String> = emptyMap()) {
        CheckoutEndpoints.setPaymentConfiguration(AppStart.backend, AppStart.shop.shopId, JsonObject().apply {
            add("pay_channel_list", JsonArray().apply {
                channels.forEach { (enum, name) ->
                    add(JsonObject().apply {
                        addProperty("id", enum); addProperty("name", name); addProperty("enum", enum)
                        addProperty("method_enum", methods[enum].orEmpty()); addProperty("is_open", true)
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
        while (AppStart.nextStarted() != null) Unit // what earlier pages asked to start
        ARouter.getInstance().build("/module_checkout/checkout_page").withString("orderId", orderId).navigation()
        return AppStart.start(AppStart.nextStarted()!!) as BillActivity
    }

    /**
     * Waits until [page] offers to check [due] out (its "Bill checkout:" button) with its pay methods loaded and
     * one selected; the button's text, or null when that did not come.
     */
    fun checkoutButton(page: BillActivity, due: String): String? {
        val text = { AppStart.screenText(page).firstOrNull { it.startsWith("Bill checkout:") && it.endsWith(" $due") } }
        AppStart.waitUntil { text() != null && page.billViewModel.selectedPayment().value != null }
        return text()?.takeIf { page.billViewModel.selectedPayment().value != null }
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

    /**
     * Presses the touch-only button (pointerInteropFilter, e.g. CommonButton) that shows [text]: down and up at its
     * centre with no frame between them (a frame between them recomposes the button's pressed look and its filter
     * can lose the gesture).
     */
    @OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun press(activity: Activity, text: String) {
        settle(activity)
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        val roots = windows.reversed().flatMap { w -> mutableListOf<RootForTest>().also { out ->
            fun view(v: View) { if (v is RootForTest) out += v; if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i)) }
            view(w)
        } }
        roots.forEach { it.measureAndLayoutForTest() }
        val root = roots.first { r -> AppStart.nodes(r).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true } }
        val node = AppStart.nodes(root).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        val centre = node.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, centre.x, centre.y, 0))
        }
        AppStart.waitUntil(1) { true }
    }

    /** Taps what shows [text] on the laid-out page. */
    fun tap(activity: Activity, text: String) {
        settle(activity)
        AppStart.clickText(activity, text)
        settle(activity)
    }
}
