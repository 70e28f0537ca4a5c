package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.LoginEndpoints
import backend.UserRecord
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * J30: in a shop with PIN login, a cashier without the special-discount permission puts "Staff meal" (50 %) on the bagel;
 * confirming asks for a manager's PIN, which lets the discount through.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ManagerPinSpecialDiscountTest {

    @Test
    fun managersPinLetsACashierGiveASpecialDiscount() {
        AppStart.rebind()
        CheckoutEndpoints.setPaymentConfiguration(AppStart.backend, AppStart.shop.shopId, JsonObject().apply {
            add("pay_channel_list", JsonArray().apply {
                add(JsonObject().apply { addProperty("id", "cash"); addProperty("name", "Cash"); addProperty("enum", "cash"); addProperty("is_open", true) })
            })
            add("special_discount_setting_list", JsonArray().apply {
                add(JsonObject().apply { addProperty("id", "sd1"); addProperty("name", "Staff meal"); addProperty("type", "special_discount_percent"); addProperty("value", "50") })
            })
        })
        AppStart.shop.pinLoginSupport = true
        val manager = AppStart.cashier // every permission, PIN 1234
        val clerk = LoginEndpoints.addUser(AppStart.backend, UserRecord("4933", "clerk3@start.test", "clerk-2024", AppStart.shop.shopId,
            "Kim", "cashier", (AppStart.PERMISSIONS - "special_discount").toMutableList(), pinCode = "5678"))
        AppStart.signIn(clerk)
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L), Triple("Tea", 1, 200L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "8.00") != null)
        DiscountKit.longPress(page, page.getString(R.string.bill_discount))
        assertTrue(AppStart.waitUntil { "Dis dish discount" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Dis dish discount")
        assertTrue(AppStart.waitUntil { "Staff meal" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Staff meal")
        assertTrue(AppStart.waitUntil { page.getString(R.string.pay_select_dishes_with_discount, "Staff meal") in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Bagel")
        CheckoutSetup.press(page, page.getString(R.string.common_confirm))
        val pinTitle = page.getString(R.string.permission_pin_code)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { pinTitle in AppStart.screenText(page) })
        DiscountKit.pinPad(page, manager.pinCode)
        assertTrue(AppStart.waitUntil { pinTitle !in AppStart.screenText(page) })
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "5.00") != null)
    }
}
