package com.fensaren.module_delivery.grab_food.background_poll

import backend.DeliveryEndpoints
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Once a GrabFood account is logged in, the main screen polls GrabFood's open orders in the
 * background and hands each new one to the shop's backend.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class BackgroundPollTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun newGrabOrderReachesTheBackend() {
        AppStart.rebind()
        val main = AppStart.signIn()
        main.onWindowFocusChanged(true) // the main screen's window gains focus: its set-up (the pollers' collectors) runs
        val merchant = DeliveryTestKit.platforms.addGrabMerchant("rice-grab", "rice-secret", "GM-801", "Rice Grab")
        DeliveryTestKit.platforms.addGrabOrder(merchant, "GF-8001", "GF-31", 1890)
        DeliveryTestKit.grabSignIn(merchant)
        val orders = DeliveryEndpoints.state(AppStart.backend).platformOrders
        assertTrue("the order never reached the backend; GrabFood saw ${DeliveryTestKit.platforms.requests}", AppStart.waitUntil(60) { orders["veltalia|GF-8001"] != null })
        val order = DeliveryEndpoints.order(AppStart.backend, orders["veltalia|GF-8001"]!!)!!
        assertEquals(listOf("to_accept", "GF-31", 1890L), listOf(order["status"].asString, order["meal_number"].asString, order["fare"].asJsonObject["total_price"].asLong))
    }
}
