package com.fensaren.module_order.orderDetail

import app.order.route.OrderNavigator
import backend.OrderEndpoints
import backend.OrderHistoryEndpoints
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J19: an open table order on its page (/module_order/order_detail): guests changed, urged, then cancelled. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TableOrderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    @Test
    fun guestsUrgeAndCancelReachTheBackend() {
        AppStart.rebind()
        AppStart.signIn()
        val dishes = JsonParser.parseString("""[{"dishes_id":"d2","sku_id":"k2","quantity":1}]""").asJsonArray
        val round = OrderEndpoints.addSelfOrder(AppStart.backend, AppStart.shop.shopId, "t9", "9", dishes).apply { status = "confirmed" }
        val order = OrderEndpoints.state(AppStart.backend).orders.getValue(round.orderId)
        OrderNavigator.openOrderDetail("9", "UNPAID", order.orderId, "t9")
        val page = OrderingSetup.started(OrderDetailActivity::class.java)
        val vm = page.orderDetailViewModel
        assertTrue("order not shown", OrderingSetup.until(page) { vm.orderDetail.value?.orderId == order.orderId })
        vm.changePeopleDiningNumber(4)
        assertTrue("guests", OrderingSetup.until(page) { order.numberOfDiners == 4 })
        val history = OrderHistoryEndpoints.state(AppStart.backend).orders.getValue(order.orderId)
        vm.urge()
        assertTrue("urge", OrderingSetup.until(page) { history.urged })
        vm.cancelOrder("other", "Guests left", "", {}, {})
        assertTrue("cancel", OrderingSetup.until(page) { history.status == "CANCELLED" })
    }
}
