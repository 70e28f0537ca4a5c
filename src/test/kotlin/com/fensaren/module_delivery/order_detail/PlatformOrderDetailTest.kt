package com.fensaren.module_delivery.order_detail

import backend.DeliveryEndpoints
import backend.GrabMerchant
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.module_delivery.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A platform order opened from the home's order list shows on the platform order's detail
 * (/module_delivery/delivery_order_detail): a GrabFood order accepted at GrabFood is handed to the backend as
 * it opens, and the cashier marks it ready, or cancels it.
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

    private lateinit var main: android.app.Activity

    private fun status(orderId: String) = DeliveryEndpoints.order(AppStart.backend, orderId)!!.get("status").asString

    /** The shop's copy of a platform order: [orderId] for [platform]'s [platformOrderId], paid there. */
    private fun addOrder(orderId: String, platform: String, platformOrderId: String, mealNumber: String, status: String, merchant: GrabMerchant? = null) {
        DeliveryEndpoints.addOrder(AppStart.backend, AppStart.shop.shopId, JsonObject().apply {
            addProperty("order_id", orderId)
            addProperty("platform", platform)
            addProperty("platform_order_id", platformOrderId)
            addProperty("platform_merchant_id", merchant?.merchantId)
            addProperty("meal_number", mealNumber)
            addProperty("status", status)
            addProperty("paid_status", "paid")
            addProperty("delivery_method", "platform_delivery")
        })
    }

    /** A GrabFood order accepted at GrabFood ([mealNumber] GF-[id]), [status] in the backend, opened from the home. */
    private fun openGrabOrder(id: String, status: String): android.app.Activity {
        AppStart.rebind()
        val merchant = DeliveryTestKit.platforms.addGrabMerchant("soup-grab-$id", "soup-secret", "GM-$id", "Soup Grab")
        DeliveryTestKit.platforms.addGrabOrder(merchant, "GF-$id", "GF-$id", 2350, state = "ACCEPTED")
        addOrder("VL$id", "veltalia", "GF-$id", "GF-$id", status, merchant)
        main = AppStart.signIn()
        DeliveryTestKit.grabSignIn(merchant)
        return DeliveryTestKit.openFromHome(main, "GF-$id")
    }

    @Test
    fun grabOrderIsMarkedReady() {
        val detail = openGrabOrder("7001", "to_accept")
        // the page fetched the order from GrabFood (accepted there) and the backend took it over
        assertTrue(AppStart.waitUntil { status("VL7001") == "preparing" })
        AppStart.end(detail)
        val again = DeliveryTestKit.openFromHome(main, "GF-7001")
        DeliveryTestKit.waitForText(again, again.getString(R.string.order_production_complete))
        assertFalse("a paid order read unpaid", again.getString(R.string.order_status_unpaid) in AppStart.screenText(again))
        DeliveryTestKit.press(again, again.getString(R.string.order_production_complete))
        assertTrue(AppStart.waitUntil { status("VL7001") == "ready" })
        assertEquals(listOf("GET /food/merchant/v3/orders/GF-7001"), DeliveryTestKit.platforms.requests.filter { "GF-7001" in it }.distinct())
    }

    /** Cancelling a GrabFood order asks for the reason and cancels it in the backend (GoFood's reasons were shown, for GoFood). */
    @Test
    fun grabOrderIsCancelled() {
        val detail = openGrabOrder("7002", "preparing")
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.common_cancel))
        DeliveryTestKit.press(detail, detail.getString(R.string.common_cancel))
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.enter_cancel_reason))
        AppStart.clickText(detail, detail.getString(R.string.common_confirm))
        assertTrue(AppStart.waitUntil { status("VL7002") == "cancelled" })
    }

    /** The footer's ready goes to the order's own platform: a ShopeeFood order is made ready at ShopeeFood, not in the backend. */
    @Test
    fun shopeeOrderIsMarkedReadyAtShopee() {
        AppStart.rebind()
        DeliveryTestKit.platforms.shopeeOrders["SP-5001"] = "preparing"
        addOrder("SF5001", "shopeefood", "SP-5001", "SP-12", "preparing")
        val detail = DeliveryTestKit.openFromHome(AppStart.signIn(), "SP-12")
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.order_production_complete))
        DeliveryTestKit.press(detail, detail.getString(R.string.order_production_complete))
        assertTrue(AppStart.waitUntil { DeliveryTestKit.platforms.shopeeOrders["SP-5001"] == "ready" })
        assertEquals("preparing", status("SF5001"))
    }
}
