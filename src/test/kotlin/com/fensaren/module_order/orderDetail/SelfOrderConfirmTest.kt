package com.fensaren.module_order.orderDetail

import app.order.route.OrderNavigator
import backend.OrderEndpoints
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J20: a guest's QR self-order waits on the order page (/module_order/order_detail) until the cashier flags or confirms it. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class SelfOrderConfirmTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    @Test
    fun cashierFlagsThenConfirmsTheGuestsRound() {
        AppStart.rebind()
        AppStart.signIn()
        val dishes = JsonParser.parseString("""[{"dishes_id":"d1","sku_id":"k1","quantity":2}]""").asJsonArray
        val round = OrderEndpoints.addSelfOrder(AppStart.backend, AppStart.shop.shopId, "t7", "7", dishes)
        OrderNavigator.openOrderDetail("7", "UNPAID", round.orderId, "t7", newOrderList = arrayListOf(round.id))
        val page = OrderingSetup.started(OrderDetailActivity::class.java)
        val vm = page.orderDetailViewModel
        assertTrue("round not shown", OrderingSetup.until(page) { vm.orderDetail.value?.newSubOrders?.size == 1 })
        vm.markAsAbnormal()
        assertTrue("not flagged", OrderingSetup.until(page) { round.abnormal })
        vm.subOrderConfirmAll()
        assertTrue("not confirmed", OrderingSetup.until(page) { round.status == "confirmed" })
        assertTrue(OrderingSetup.until(page) { vm.orderDetail.value?.newSubOrders.isNullOrEmpty() })
    }
}
