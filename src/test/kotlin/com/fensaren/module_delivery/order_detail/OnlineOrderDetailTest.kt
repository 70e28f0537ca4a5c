package com.fensaren.module_delivery.order_detail

import backend.DeliveryEndpoints
import backend.StoreSettingsEndpoints
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.module_delivery.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The shop's own online order, opened from the home's order list (its tile counting its dishes), shows on its own
 * detail page (/module_delivery/orderpin_online_order_detail) as paid: the cashier accepts a delivery order, calls a courier
 * for it and marks it ready; a completed order paid by card is refunded.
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

    private fun order(orderId: String) = DeliveryEndpoints.order(AppStart.backend, orderId)!!

    private fun addOrder(json: String) =
        DeliveryEndpoints.addOrder(AppStart.backend, AppStart.shop.shopId, JsonParser.parseString(json).asJsonObject)

    @Test
    fun deliveryOrderIsAcceptedGetsACourierAndIsReady() {
        AppStart.rebind()
        StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.ONLINE_ORDER_ENTRY, AppStart.shop.shopId,
            JsonParser.parseString("""{"is_open":true,"self_delivery_setting":{"is_open_uber_delivery":true}}""").asJsonObject)
        addOrder("""{"order_id":"OP1001","meal_number":"A17","delivery_method":"self_delivery","paid_status":"paid","fare":{"total_price":1250},
            "dishes_item_info":{"items":[{"id":"i1","name":"Pho","quantity":"2"}]}}""")
        val main = AppStart.signIn()
        DeliveryTestKit.waitForText(main, "#A17")
        assertEquals("the tile's dishes", "2", AppStart.screenText(main).let { it[it.indexOf("#A17") + 1] })
        val detail = DeliveryTestKit.openFromHome(main, "A17")
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.delivery_order_accept))
        assertFalse("a paid order read unpaid", detail.getString(R.string.order_status_unpaid) in AppStart.screenText(detail))
        DeliveryTestKit.press(detail, detail.getString(R.string.delivery_order_accept))
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.sure_to_accept_order))
        AppStart.clickText(detail, "Yes")
        assertTrue(AppStart.waitUntil { order("OP1001")["status"].asString == "preparing" })

        DeliveryTestKit.waitForText(detail, detail.getString(R.string.notify_courier))
        DeliveryTestKit.press(detail, detail.getString(R.string.notify_courier))
        DeliveryTestKit.waitForText(detail, "Yes")
        AppStart.clickText(detail, "Yes")
        assertTrue(AppStart.waitUntil { order("OP1001")["third_party_delivery_info"]?.asJsonObject?.get("delivery_status")?.asString == "pending" })

        // the page shows the order again, without the courier button: the footer has room for ready
        assertTrue(DeliveryTestKit.waitUntil(detail) { detail.getString(R.string.notify_courier) !in AppStart.screenText(detail) })
        DeliveryTestKit.press(detail, detail.getString(R.string.delivery_order_type_ready))
        assertTrue(AppStart.waitUntil { order("OP1001")["status"].asString == "ready" })
    }

    /** The own order's page loads the channels that may be refunded and asks to confirm (the platform order's page said it can't be). */
    @Test
    fun completedCardOrderIsRefunded() {
        AppStart.rebind()
        DeliveryEndpoints.state(AppStart.backend).refundAllowChannels += "stripe"
        addOrder("""{"order_id":"OP1002","meal_number":"A18","delivery_method":"self_pick_up","status":"completed","paid_status":"paid",
            "fulfillment_status":"fulfilled","payment":{"platform":"stripe"},"fare":{"total_price":900}}""")
        val detail = DeliveryTestKit.openFromHome(AppStart.signIn(), "A18")
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.bill_number_refund))
        // the page fetches the refundable channels beside the order; a person's tap comes once both are in
        val channels = (detail as OrderPinOnlineOrderDetailActivity).orderDetailViewModel.refundAllowChannel
        assertTrue(DeliveryTestKit.waitUntil(detail) { channels.value != null })
        DeliveryTestKit.press(detail, detail.getString(R.string.bill_number_refund))
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.delivery_refund_confirm))
        AppStart.clickText(detail, detail.getString(R.string.common_confirm))
        assertTrue(AppStart.waitUntil { order("OP1002")["status"].asString == "refunded" })
    }

    /** A cash-on-delivery order whose channel is on the deny list is not refunded: the page says so instead of asking to confirm. */
    @Test
    fun completedCashOnDeliveryOrderOnTheDenyListIsNotRefunded() {
        AppStart.rebind()
        DeliveryEndpoints.state(AppStart.backend).refundNotAllowChannels += "cash"
        addOrder("""{"order_id":"OP1003","meal_number":"A19","delivery_method":"self_delivery","status":"completed","paid_status":"paid",
            "fulfillment_status":"fulfilled","is_cod":true,"payment":{"platform":"cash"},"fare":{"total_price":700}}""")
        val detail = DeliveryTestKit.openFromHome(AppStart.signIn(), "A19")
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.bill_number_refund))
        // a person's tap comes once the page has the channels a cash order is checked against (the deny list)
        val denied = (detail as OrderPinOnlineOrderDetailActivity).orderDetailViewModel.refundNotAllowChannel
        DeliveryTestKit.waitUntil(detail, 10) { denied.value != null }
        DeliveryTestKit.press(detail, detail.getString(R.string.bill_number_refund))
        DeliveryTestKit.waitForText(detail, detail.getString(R.string.bill_number_payment_not_refundable))
        assertEquals("no refund reached the backend", "completed", order("OP1003")["status"].asString)
    }
}
