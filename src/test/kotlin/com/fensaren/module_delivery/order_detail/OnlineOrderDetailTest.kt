package com.fensaren.module_delivery.order_detail

import backend.DeliveryEndpoints
import app.delivery.navigation.DeliveryNavigator
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.module_delivery.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * J59: the shop's own online order on its detail page (/module_delivery/orderpin_online_order_detail): the cashier
 * accepts it and confirms, and the backend starts its preparation.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class OnlineOrderDetailTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun acceptingAnOnlineOrderStartsItsPreparation() {
        AppStart.rebind()
        AppStart.signIn()
        DeliveryEndpoints.addOrder(AppStart.backend, AppStart.shop.shopId, JsonParser.parseString(
            """{"order_id":"OP1001","meal_number":"A17","delivery_method":"self_pick_up","fare":{"total_price":1250}}"""
        ).asJsonObject)
        val detail = DeliveryTestKit.open { DeliveryNavigator.navigateToOnlineOrderDetail("OP1001") }
        DeliveryTestKit.waitForText(detail, "A17")
        DeliveryTestKit.press(detail, detail.getString(R.string.delivery_order_accept))
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.sure_to_accept_order))
        AppStart.clickText(detail, "Yes")
        assertTrue(AppStart.waitUntil { DeliveryEndpoints.order(AppStart.backend, "OP1001")!!.get("status").asString == "preparing" })
    }
}
