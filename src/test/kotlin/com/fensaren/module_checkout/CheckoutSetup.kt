package com.fensaren.module_checkout

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import org.robolectric.shadows.ShadowDialog
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.CheckoutEndpoints
import backend.OfflinePayRec
import backend.HistoryDish
import backend.HistoryOrder
import backend.OrderEndpoints
import backend.OrderHistoryEndpoints
import backend.TakenDish
import backend.TakenOrder
import backend.TakenRound
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.view_model.selectPaymentMethod
import com.fensaren.orderpin.AppStart
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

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

    /** The shop's pay [channels] (as [payChannels]), the cashier signed in and the bill of a 6.00 bagel ready to check out: (order id, page). */
    fun bagelBill(vararg channels: Pair<String, String>, methods: Map<String, String> = emptyMap()): Pair<String, BillActivity> {
        payChannels(*channels, methods = methods)
        AppStart.signIn()
        val orderId = orderToPay(Triple("Bagel", 1, 600L))
        val page = openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), checkoutButton(page, "6.00") != null)
        return orderId to page
    }

    /** Pairs this device with the [brand] terminal at 127.0.0.1:[port], as the add-terminal page saves it. */
    fun pairTerminal(page: BillActivity, brand: TerminalBrandInfo, port: Int, sn: String) = AppStart.offMain {
        page.billViewModel.shopRepository.savePaymentTerminalConfig(PaymentTerminalConfigModel(name = "Front desk", brandInfo = brand,
            deviceBrand = brand, ip = "127.0.0.1", port = port.toString(), sn = sn))
    }

    /** Chooses the pay method [enum] (its tile in the pay method grid) on [page] and presses the checkout button for [due]. */
    fun payWith(page: BillActivity, enum: String, due: String = "6.00") {
        val vm = page.billViewModel
        vm.selectPaymentMethod(null, vm.paymentList().indexOfFirst { it.enum == enum })
        assertTrue("${vm.paymentList().map { it.enum }} ${vm.selectedPayment().value?.enum}", AppStart.waitUntil { vm.selectedPayment().value?.enum == enum })
        press(page, checkoutButton(page, due)!!)
    }

    /** Waits until the stand-in holds the terminal payment [page] asked for [orderId] (backend-driven terminal); that payment. */
    fun offlinePay(page: Activity, orderId: String): OfflinePayRec {
        val state = CheckoutEndpoints.state(AppStart.backend)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { state.offlinePays.values.any { it.orderId == orderId } })
        return state.offlinePays.values.single { it.orderId == orderId }
    }

    /** Installs the Dejavoo payment app's stand-in (the package and intent-catcher activity the app looks for) in Robolectric's package manager. */
    fun installDejavooApp() {
        val app = "com.bellera.app.denovopay"
        val pm = shadowOf(AppStart.app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = app; applicationInfo = ApplicationInfo().apply { packageName = app; enabled = true } })
        pm.addActivityIfNotPresent(ComponentName(app, "$app.uilayer.intent_catcher.UIIntentCatcherActivity"))
    }

    /** Waits until [page] starts the Dejavoo payment app for result; that intent and its request (TRANS_DATA). */
    fun dejavooRequest(page: Activity): Pair<Intent, JSONObject> {
        var request: Intent? = null
        assertTrue(AppStart.waitUntil { request = generateSequence { shadowOf(page).nextStartedActivityForResult?.intent }.firstOrNull { it.hasExtra("TRANS_DATA") }; request != null })
        return request!! to JSONObject(request!!.getStringExtra("TRANS_DATA")!!)
    }

    /** The Dejavoo payment app answers [request] (result code 2) with [result] as its TRANS_RESULT. */
    fun dejavooAnswers(page: Activity, request: Intent, vararg result: Pair<String, String>) {
        shadowOf(page).receiveResult(request, 2, Intent("ACTION_PERFORM_TRANSACTION").putExtra("TRANS_RESULT", JSONObject(result.toMap()).toString()))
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
    fun press(activity: Activity, text: String) {
        val root = windowRoots(activity).first { r -> AppStart.nodes(r).any { shows(it, text) } }
        touch(root, AppStart.nodes(root).first { shows(it, text) }.boundsInRoot.center)
    }

    private fun shows(n: SemanticsNode, text: String) = n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    /** The laid-out Compose roots of [activity]'s open dialogs (topmost first), then of its window. */
    @OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun windowRoots(activity: Activity): List<RootForTest> {
        settle(activity)
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        return windows.reversed().flatMap { w -> mutableListOf<RootForTest>().also { out ->
            fun view(v: View) { if (v is RootForTest) out += v; if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i)) }
            view(w)
        } }.onEach { it.measureAndLayoutForTest() }
    }

    /** Down and up at [at] of [root] with no frame between them. */
    fun touch(root: RootForTest, at: Offset) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, at.x, at.y, 0))
        }
        AppStart.waitUntil(1) { true }
    }

    /** The root and the last node drawn that shows [text], of the topmost window that shows it: a keypad over the page. */
    private fun lastShowing(activity: Activity, text: String): Pair<RootForTest, SemanticsNode> =
        windowRoots(activity).firstNotNullOfOrNull { r -> AppStart.nodes(r).lastOrNull { shows(it, text) }?.let { r to it } }
            ?: throw AssertionError("nothing shows \"$text\"; the screen shows ${AppStart.screenText(activity)}")

    /** Presses the keys showing [keys] on the topmost keypad (a dialog's, else the one drawn over the page). */
    fun keys(activity: Activity, vararg keys: String) = keys.forEach { key ->
        lastShowing(activity, key).let { (root, node) -> touch(root, node.boundsInRoot.center) }
    }

    /** Taps the bill's amount box (showing the amount keyed for the selected pay method, [amount]): the keypad of the amount received. */
    fun amountBox(page: BillActivity, amount: String) {
        settle(page)
        AppStart.roots(page).flatMap { AppStart.nodes(it) }.first { n -> SemanticsActions.OnClick in n.config &&
            n.children.flatMap { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text.trim() } == listOf(amount)
        }.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.waitUntil(1) { true }
    }

    /**
     * Presses the done key of the topmost keypad, drawn as an icon: the last key of the column right of the digits
     * (one key's step right of the 3-6-9 column, level with the 7-8-9 row).
     */
    fun doneKey(activity: Activity) {
        val (root, nine) = lastShowing(activity, "9")
        val columns = AppStart.nodes(root).filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text in "123456789" && it.text.length == 1 } == true }
            .map { it.boundsInRoot.center.x }.distinct().sorted().takeLast(2)
        touch(root, Offset(2 * columns[1] - columns[0], nine.boundsInRoot.center.y))
    }

    /** Taps what shows [text] on the laid-out page. */
    fun tap(activity: Activity, text: String) {
        settle(activity)
        AppStart.clickText(activity, text)
        settle(activity)
    }
}
