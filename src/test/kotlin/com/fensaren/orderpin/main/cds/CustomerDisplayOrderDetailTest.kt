package com.fensaren.orderpin.main.cds

import app.order.route.OrderNavigator
import backend.OrderEndpoints
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_order.orderDetail.OrderDetailActivity
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * An open table order's page with a customer display: once the order is loaded the display shows the order's page
 * under the shop's name with member login and sign-up.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerDisplayOrderDetailTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    @Test
    fun orderPageShowsTheShopsMemberPageOnTheDisplay() {
        AppStart.rebind()
        CdsDisplayKit.attach()
        AppStart.signIn()
        val dishes = JsonParser.parseString("""[{"dishes_id":"d2","sku_id":"k2","quantity":1}]""").asJsonArray
        val round = OrderEndpoints.addSelfOrder(AppStart.backend, AppStart.shop.shopId, "t9", "9", dishes).apply { status = "confirmed" }
        OrderNavigator.openOrderDetail("9", "UNPAID", round.orderId, "t9")
        val page = OrderingSetup.started(OrderDetailActivity::class.java)
        assertTrue("order not shown", OrderingSetup.until(page) { page.orderDetailViewModel.orderDetail.value?.orderId == round.orderId })
        assertTrue("display: ${CdsDisplayKit.texts()}",
            CdsDisplayKit.shows(AppStart.shop.name, "Served by ${AppStart.cashier.nickname}", "Member login", "Sign up for membership"))
    }
}
