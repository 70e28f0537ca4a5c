package com.fensaren.module_order.common_order

import backend.OrderEndpoints
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J18: a new take-away order on the order page (/module_order/common_order): dishes tapped, then "place & send". */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class NewOrderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    @Test
    fun tappedDishesArePlacedAsAnOrder() {
        AppStart.rebind()
        AppStart.signIn()
        val page = OrderingSetup.openOrderPage(EmptyPlaceOrderParamsModel(orderType = "take-away"))
        val vm = page.commonOrderViewModel
        assertTrue("menu not loaded", OrderingSetup.until(page) { vm.dishListState.size == 3 })
        OrderingSetup.tapDish(page, vm, "Beef Noodles")
        OrderingSetup.tapDish(page, vm, "Beef Noodles")
        assertEquals(2, vm.cartItems.single().saleNum.value)
        val orders = OrderEndpoints.state(AppStart.backend).orders
        val before = orders.keys.toSet()
        AppStart.clickText(page, page.getString(com.fensaren.module_order.R.string.place_send))
        assertTrue("no order: ${AppStart.screenText(page)}", OrderingSetup.until(page) { orders.keys.any { it !in before } })
        val order = orders.values.single { it.orderId !in before }
        val dish = order.rounds.single().dishes.single()
        assertEquals("Beef Noodles" to 2, dish.name to dish.quantity)
        assertEquals(2500L, order.total)
        assertTrue(OrderingSetup.until(page) { page.isFinishing })
    }
}
