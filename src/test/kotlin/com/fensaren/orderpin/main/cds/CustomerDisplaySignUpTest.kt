package com.fensaren.orderpin.main.cds

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.CrmEndpoints
import backend.StoreSettingsEndpoints
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_checkout.CheckoutSetup
import com.fensaren.module_checkout.R
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A customer signs up for membership on the customer display of the new-order page (the sign-up form there, the
 * terms agreed): the member is kept at the backend and put on the order being taken, and the display shows the
 * member's card.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerDisplaySignUpTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            AppStart.backend
            OrderingSetup.seed()
        }
    }

    @Test
    fun signUpOnTheDisplayPutsTheNewMemberOnTheOrder() {
        AppStart.rebind()
        CdsDisplayKit.attach()
        AppStart.signIn()
        val page = OrderingSetup.openOrderPage(EmptyPlaceOrderParamsModel(orderType = "take-away"))
        assertTrue("sign-up offered: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Sign up for membership"))
        CdsDisplayKit.tap("Sign up for membership")
        CdsDisplayKit.type("Ann", "Lee", "5550123")
        CdsDisplayKit.tap("Register i agree")
        CdsDisplayKit.tap("Register login in")
        val customers = CrmEndpoints.state(AppStart.backend).customers.values
        assertTrue("not registered: ${CdsDisplayKit.texts()}", AppStart.waitUntil { customers.any { it.phone == "5550123" } })
        assertEquals("Ann Lee", customers.single { it.phone == "5550123" }.name)
        // the new member is the order's customer
        assertTrue(AppStart.waitUntil { page.commonOrderViewModel.orderPrintQueue.customer.value.phone == "5550123" })
        // and the display shows the member's card in place of the sign-up form
        assertTrue("member card: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Ann Lee", "5550123"))
    }

    /**
     * The checkout page's display shows bill 1 of a split order paid; the customer has its SMS receipt sent (the
     * display's keypad), signs up from the sent message, and the sign-up form closes under its success message; the
     * member is kept with the phone keyed (another member than the first case's: the class shares one backend).
     */
    @Test
    fun signUpAfterAnSmsReceiptClosesTheSignUpForm() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.SMS_SETTING, AppStart.shop.shopId, JsonObject().apply { addProperty("is_open", true) })
        CdsDisplayKit.attach()
        AppStart.signIn().onWindowFocusChanged(true) // the window's focus loads the shop's settings: SMS receipts on
        val page = CheckoutSetup.openBill(CheckoutSetup.orderToPay(Triple("Pasta", 2, 1900L)))
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "38.00") != null)
        CheckoutSetup.tap(page, page.getString(R.string.bill_split_order))
        CheckoutSetup.keys(page, "2", page.getString(R.string.calculator_done))
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Bill 2" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Bill 1")
        CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "19.00") ?: throw AssertionError(AppStart.screenText(page).toString()))
        val next = page.getString(R.string.checkout_pay_next_order)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { next in AppStart.screenText(page) })
        CheckoutSetup.press(page, next)
        CheckoutSetup.tap(page, page.getString(R.string.bill_back))
        CheckoutSetup.tap(page, "Bill 1") // the paid bill: the display offers its receipts
        assertTrue("paid bill: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("SMS receipt"))
        CdsDisplayKit.tap("SMS receipt")
        CheckoutSetup.keys(page, "5", "5", "5", "0", "4", "5", "6")
        val root = CdsDisplayKit.roots().last { r -> AppStart.nodes(r).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "0" } == true } }
        fun key(text: String) = AppStart.nodes(root).last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }.boundsInRoot.center
        CheckoutSetup.touch(root, Offset(key("3").x, key("0").y)) // done: right of 0
        assertTrue("sent: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Sign up now"))
        CdsDisplayKit.tap("Sign up now")
        CdsDisplayKit.type("Bea", "Moss", "5550456")
        CdsDisplayKit.tap("Register i agree")
        CdsDisplayKit.tap("Register")
        val customers = CrmEndpoints.state(AppStart.backend).customers.values
        assertTrue("not registered: ${CdsDisplayKit.texts()}", AppStart.waitUntil { customers.any { it.name == "Bea Moss" } })
        assertTrue("success: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Register success"))
        assertFalse("the sign-up form stays: ${CdsDisplayKit.texts()}", "Register i agree" in CdsDisplayKit.texts())
        assertEquals("the member's phone", "5550456", customers.single { it.name == "Bea Moss" }.phone)
    }
}
