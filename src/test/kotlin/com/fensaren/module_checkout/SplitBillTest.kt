package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J29: the cashier splits an order evenly in two (the split keypad's confirm) and each bill pays half. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class SplitBillTest {

    @Test
    fun evenSplitGivesTwoHalfBills() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Flat White", 2, 450L), Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        val vm = page.billViewModel
        assertTrue(AppStart.waitUntil { vm.billOrderList.size == 1 })
        vm.setSplitNumber(2)
        vm.applySplitNumber(vm.getSplitNumber())
        assertTrue(AppStart.waitUntil { vm.billOrderList.size == 2 })
        assertEquals(2, CheckoutEndpoints.state(AppStart.backend).splits.getValue(orderId).size)
        assertEquals(listOf(750L, 750L), vm.billOrderList.map { it.getPayable(false).value })
    }
}
