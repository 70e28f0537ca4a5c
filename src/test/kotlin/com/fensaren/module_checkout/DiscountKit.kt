package com.fensaren.module_checkout

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.CheckoutEndpoints
import backend.LoginEndpoints
import backend.UserRecord
import com.fensaren.orderpin.AppStart
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/** The discount steps, clerks without a permission and the manager PIN pad. */
object DiscountKit {
    private var clerks = 0

    private fun shows(n: SemanticsNode, text: String) = n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    /**
     * Keys [pin] on the open PIN pad (3 columns: 1-9, then delete, 0, done) and presses done, or with [pin] null
     * presses delete four times; the pad's keys read the touch, so each is a down and up at the key.
     */
    @OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun pinPad(page: Activity, pin: String?) {
        CheckoutSetup.settle(page)
        val roots = mutableListOf<RootForTest>()
        fun view(v: View) { if (v is RootForTest) roots += v; if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i)) }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().forEach { d -> d.window?.decorView?.let { view(it) } }
        val root = roots.first { r -> AppStart.nodes(r).any { shows(it, "0") } }
        root.measureAndLayoutForTest()
        fun centre(text: String) = AppStart.nodes(root).last { shows(it, text) }.boundsInRoot.center // the keys come after the PIN shown
        fun press(x: Float, y: Float) {
            root.measureAndLayoutForTest() // the pad's keys are lazy grid items: a layout gives them the pad's current input
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, x, y, 0))
            }
            AppStart.waitUntil(1) { true }
        }
        if (pin == null) repeat(4) { press(centre("1").x, centre("0").y) }
        else {
            pin.forEach { centre(it.toString()).let { c -> press(c.x, c.y) } }
            press(centre("3").x, centre("0").y)
        }
    }

    /** The shop's pay channel (cash) and its special discount "Staff meal" (50 %), set before the sign-in syncs them. */
    fun staffMealShop() {
        CheckoutEndpoints.setPaymentConfiguration(AppStart.backend, AppStart.shop.shopId, JsonObject().apply {
            add("pay_channel_list", JsonArray().apply {
                add(JsonObject().apply { addProperty("id", "cash"); addProperty("name", "Cash"); addProperty("enum", "cash"); addProperty("is_open", true) })
            })
            add("special_discount_setting_list", JsonArray().apply {
                add(JsonObject().apply { addProperty("id", "sd1"); addProperty("name", "Staff meal"); addProperty("type", "special_discount_percent"); addProperty("value", "50") })
            })
        })
    }

    /** Puts "Staff meal" on the bill's bagel: Discount, the dish discount card, the special discount list, the dish picker, Confirm. */
    fun staffMealOnBagel(page: Activity) {
        openStaffMealPicker(page)
        CheckoutSetup.tap(page, "Bagel")
        CheckoutSetup.press(page, page.getString(R.string.common_confirm))
    }

    /** Discount, the dish discount card, the special discount list: "Staff meal"'s dish picker opens. */
    fun openStaffMealPicker(page: Activity) {
        CheckoutSetup.tap(page, page.getString(R.string.bill_discount))
        assertTrue(AppStart.waitUntil { "Dis dish discount" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Dis dish discount")
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Staff meal" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Staff meal")
        val pick = page.getString(R.string.pay_select_dishes_with_discount, "Staff meal")
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { pick in AppStart.screenText(page) })
    }

    /** Signs in a cashier "Kim" (PIN 5678) with every permission but [permission]; the manager: [AppStart.cashier] (PIN 1234). */
    fun signInClerkWithout(permission: String) {
        AppStart.cashier // the manager, in the stand-in before the clerk
        clerks++
        AppStart.signIn(LoginEndpoints.addUser(AppStart.backend, UserRecord("493$clerks", "clerk$clerks@start.test", "clerk-2024",
            AppStart.shop.shopId, "Kim", "cashier", (AppStart.PERMISSIONS - permission).toMutableList(), pinCode = "5678")))
    }
}
