package com.fensaren.module_delivery.order_detail

import backend.DeliveryEndpoints
import app.delivery.navigation.DeliveryNavigator
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.module_delivery.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * J56: a GrabFood order on the platform order's detail (/module_delivery/delivery_order_detail):
 * the page fetches it from GrabFood and hands it to the backend, and the cashier marks it ready.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PlatformOrderDetailTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun grabOrderIsMarkedReady() {
        AppStart.rebind()
        AppStart.signIn()
        val merchant = DeliveryTestKit.platforms.addGrabMerchant("soup-grab", "soup-secret", "GM-701", "Soup Grab")
        DeliveryTestKit.grabSignIn(merchant)
        DeliveryTestKit.platforms.addGrabOrder(merchant, "GF-7001", "GF-88", 2350, state = "ACCEPTED")
        DeliveryEndpoints.addOrder(AppStart.backend, AppStart.shop.shopId, JsonObject().apply {
            addProperty("order_id", "VL7001")
            addProperty("platform", "veltalia")
            addProperty("platform_order_id", "GF-7001")
            addProperty("meal_number", "GF-88")
            addProperty("status", "to_accept")
            addProperty("delivery_method", "platform_delivery")
        })

        val detail = DeliveryTestKit.open { DeliveryNavigator.navigateToOrderDetail("VL7001") }
        // the page fetched the order from GrabFood (accepted there) and the backend took it over
        assertTrue(AppStart.waitUntil { DeliveryEndpoints.order(AppStart.backend, "VL7001")!!.get("status").asString == "preparing" })
        AppStart.end(detail)
        val again = DeliveryTestKit.open { DeliveryNavigator.navigateToOrderDetail("VL7001") }
        DeliveryTestKit.waitForText(again, again.getString(R.string.order_production_complete))
        DeliveryTestKit.press(again, again.getString(R.string.order_production_complete))
        assertTrue(AppStart.waitUntil { DeliveryEndpoints.order(AppStart.backend, "VL7001")!!.get("status").asString == "ready" })
        assertEquals(listOf("GET /food/merchant/v3/orders/GF-7001"), DeliveryTestKit.platforms.requests.filter { "GF-7001" in it }.distinct())
    }

    /** The footer's ready goes to the order's own platform: a ShopeeFood order is made ready at ShopeeFood, not in the backend. */
    @Test
    fun shopeeOrderIsMarkedReadyAtShopee() {
        AppStart.rebind()
        AppStart.signIn()
        DeliveryTestKit.platforms.shopeeOrders["SP-5001"] = "preparing"
        DeliveryEndpoints.addOrder(AppStart.backend, AppStart.shop.shopId, JsonObject().apply {
            addProperty("order_id", "SF5001")
            addProperty("platform", "shopeefood")
            addProperty("platform_order_id", "SP-5001")
            addProperty("meal_number", "SP-12")
            addProperty("status", "preparing")
            addProperty("delivery_method", "platform_delivery")
        })

        val detail = DeliveryTestKit.open { DeliveryNavigator.navigateToOrderDetail("SF5001") }
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.order_production_complete))
        DeliveryTestKit.press(detail, detail.getString(R.string.order_production_complete))
        assertTrue(AppStart.waitUntil { DeliveryTestKit.platforms.shopeeOrders["SP-5001"] == "ready" })
        assertEquals("preparing", DeliveryEndpoints.order(AppStart.backend, "SF5001")!!.get("status").asString)
    }
}
