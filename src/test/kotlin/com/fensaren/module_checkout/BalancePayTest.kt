package com.fensaren.module_checkout

import app.common.ui.SecondaryEventHolder
import backend.CheckoutEndpoints
import backend.CrmEndpoints
import backend.CustomerRec
import backend.OrderEndpoints
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J31: the cashier adds a member to the bill, switches the member's points on and pays the rest from the member's balance. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class BalancePayTest {

    @Test
    fun memberBalancePaysTheBill() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        val crm = CrmEndpoints.state(AppStart.backend)
        val member = CustomerRec("u31", AppStart.shop.shopId, AppStart.shop.supplierId, "Mei Tan", "5550131", null, null, null, null, null, emptyList(), null)
        crm.customers[member.user_id] = member
        CrmEndpoints.setBalance(AppStart.backend, member.user_id, wallet = 2000, points = 100)
        CrmEndpoints.setPointsActivity(AppStart.backend, AppStart.shop.supplierId, point = 100, amount = 1)
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        val vm = page.billViewModel
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
        // the customer list's choice (ChooseCustomerEventTask), aimed at the bill page
        runBlocking { SecondaryEventHolder.eventFlow.emit(EventModel("crm_event_choose_customer", CustomerModel(user_id = "u31"), BillActivity::class.java.name)) }
        assertTrue("no points card: ${AppStart.screenText(page)}", AppStart.waitUntil { vm.crmUserId() == "u31" && "Bill points" in AppStart.screenText(page) })
        CheckoutSetup.press(page, "Bill points")
        assertTrue("no balance method: ${AppStart.screenText(page)}", AppStart.waitUntil { "Reload balance" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Reload balance")
        AppStart.waitUntil { vm.selectedPayment().value?.enum == "balance" }
        val button = CheckoutSetup.checkoutButton(page, "5.99")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue("no payment: ${AppStart.screenText(page)}", AppStart.waitUntil { records.any { it.orderId == orderId && it.payChannel == "balance" } })
        assertEquals(listOf("points" to 1L, "balance" to 599L), records.filter { it.orderId == orderId }.map { it.payChannel to it.amount })
        assertEquals(listOf(2000L - 599L, 0L), listOf(member.wallet, member.points))
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }

    /** The member on the bill holds a coupon: "Bill voucher" lists it, the one picked comes off the bill, and it is used. */
    @Test
    fun memberCouponComesOffTheBill() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        val crm = CrmEndpoints.state(AppStart.backend)
        crm.customers["u32"] = CustomerRec("u32", AppStart.shop.shopId, AppStart.shop.supplierId, "Ken Ito", "5550132", null, null, null, null, null, emptyList(), null)
        val coupon = CrmEndpoints.addCoupon(AppStart.backend, "u32", "Welcome 1.50", 150)
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
        val bill = page.billViewModel.currentBillOrder
        runBlocking { SecondaryEventHolder.eventFlow.emit(EventModel("crm_event_choose_customer", CustomerModel(user_id = "u32"), BillActivity::class.java.name)) }
        // the member is on the bill, and the bill reloaded for the member
        assertTrue(AppStart.waitUntil { page.billViewModel.crmUserId() == "u32" && page.billViewModel.currentBillOrder !== bill })
        CheckoutSetup.tap(page, page.getString(R.string.bill_voucher))
        assertTrue("no coupon: ${AppStart.screenText(page)}", AppStart.waitUntil { "Welcome 1.50" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Welcome 1.50")
        val button = CheckoutSetup.checkoutButton(page, "4.50")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue("no payment: ${AppStart.screenText(page)}", AppStart.waitUntil { records.any { it.orderId == orderId } })
        assertEquals(listOf(450L, "used"), listOf(records.single { it.orderId == orderId }.amount, coupon.status))
    }
}
