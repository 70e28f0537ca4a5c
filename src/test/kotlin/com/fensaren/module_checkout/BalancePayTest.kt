package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.CrmEndpoints
import backend.OrderEndpoints
import com.fensaren.module_crm.CrmKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.cds.CdsDisplayKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The cashier adds a member to the bill, switches the member's points on and pays the rest from the member's balance;
 * the customer display shows the payment with no change.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class BalancePayTest {

    @Test
    fun memberBalancePaysTheBill() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        // The customer display is attached before sign-in, so its texts can be read after the
        // payment.
        CdsDisplayKit.attach()
        AppStart.signIn()
        val member = CrmKit.customer("u31", "Mei Tan", "5550131")
        // A wallet of 2000 and 100 points, both in the same units as the record amounts checked
        // below.
        CrmEndpoints.setBalance(AppStart.backend, member.user_id, wallet = 2000, points = 100)
        // 100 points per 1 of amount: the member's 100 points are worth 1 cent.
        CrmEndpoints.setPointsActivity(AppStart.backend, AppStart.shop.supplierId, point = 100, amount = 1)
        val page = CrmKit.billWithMember("u31", "Mei Tan")
        val vm = page.billViewModel
        val orderId = vm.orderId
        // The points card is only shown once the page has loaded the member "u31".
        assertTrue("no points card: ${AppStart.screenText(page)}", AppStart.waitUntil { vm.crmUserId() == "u31" && "Bill points" in AppStart.screenText(page) })
        CheckoutSetup.press(page, "Bill points")
        assertTrue("no balance method: ${AppStart.screenText(page)}", AppStart.waitUntil { "Reload balance" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Reload balance")
        // With points on, the remainder is paid from the balance: 1 cent off leaves the 5.99 the
        // checkout button must show.
        AppStart.waitUntil { vm.selectedPayment().value?.enum == "balance" }
        val button = CheckoutSetup.checkoutButton(page, "5.99")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        assertTrue("no payment: ${AppStart.screenText(page)} ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Payment successful"))
        // No line starting with the change label: a balance payment gives no change.
        assertTrue(CdsDisplayKit.texts().toString(), CdsDisplayKit.texts().none { it.startsWith(page.getString(R.string.print_change)) })
        val records = CheckoutEndpoints.state(AppStart.backend).records
        // Two records for the order, in this order: points 1, then balance 599.
        assertEquals(listOf("points" to 1L, "balance" to 599L), records.filter { it.orderId == orderId }.map { it.payChannel to it.amount })
        // The member object is read after payment: the wallet goes 2000 - 599 = 1401 and the
        // points go 100 -> 0.
        assertEquals(listOf(2000L - 599L, 0L), listOf(member.wallet, member.points))
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }

    /** The member on the bill holds a coupon: "Bill voucher" lists it, the one picked comes off the bill, and it is used. */
    @Test
    fun memberCouponComesOffTheBill() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        CrmKit.customer("u32", "Ken Ito", "5550132")
        val coupon = CrmEndpoints.addCoupon(AppStart.backend, "u32", "Welcome 1.50", 150)
        val page = CrmKit.billWithMember("u32", "Ken Ito")
        val orderId = page.billViewModel.orderId
        CheckoutSetup.tap(page, page.getString(R.string.bill_voucher))
        assertTrue("no coupon: ${AppStart.screenText(page)}", AppStart.waitUntil { "Welcome 1.50" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Welcome 1.50")
        // The coupon's 150 comes off the bill, so the button must show 4.50.
        val button = CheckoutSetup.checkoutButton(page, "4.50")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        // The record list fetched above is polled in place until a payment for this order shows
        // up.
        assertTrue("no payment: ${AppStart.screenText(page)}", AppStart.waitUntil { records.any { it.orderId == orderId } })
        // 450 is paid, and the coupon object's status reads "used".
        assertEquals(listOf(450L, "used"), listOf(records.single { it.orderId == orderId }.amount, coupon.status))
    }

}
