package com.fensaren.module_crm.address

import android.app.Activity
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import backend.CrmEndpoints
import backend.CustomerRec
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J49: a customer's new delivery address: the add-address page (AddNewAddressActivity, as the customer card's
 * AddNewAddressContract opens it), a spot picked on its map page (the page's JS bridge call toSelectLocation),
 * the unit typed, Confirm; the card then saves the returned address to the customer.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DeliveryAddressTest {

    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun pickedSpotIsSavedAsTheCustomersAddress() {
        AppStart.rebind()
        AppStart.signIn()
        val customers = CrmEndpoints.state(AppStart.backend).customers
        customers["c-49"] = CustomerRec("c-49", AppStart.shop.shopId, AppStart.shop.supplierId, "Mia Park", "5550149", null, null, null, null, null, emptyList(), null)
        val input = CustomerDeliveryAddress(customer_id = "c-49", contact_name = "Mia Park", contact_number = "5550149")
        val page = AppStart.start(AddNewAddressContract().createIntent(AppStart.app, input))
        assertTrue("no form: ${AppStart.screenText(page)}", OrderingSetup.until(page, 40) { AppStart.screenText(page).contains("[Mia Park]") })

        val bridge = shadowOf(webView(page.window.decorView)!!).getJavascriptInterface("__jsbridge")
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(
            bridge,
            """{"method":"toSelectLocation","callback":"cb","params":{"coordinate":{"latitude":3.1579,"longitude":101.7116},
              "address_components":[{"long_name":"Jalan Ampang","types":["route"]},{"long_name":"Kuala Lumpur","types":["locality"]},
              {"long_name":"50450","types":["postal_code"]},{"long_name":"Malaysia","types":["country"]}]}}""",
        )
        assertTrue("map pick not shown: ${AppStart.screenText(page)}", OrderingSetup.until(page, 40) { AppStart.screenText(page).contains("[Jalan Ampang]") })
        // the unit: the first empty field (name and phone come filled in)
        AppStart.roots(page).flatMap { AppStart.nodes(it) }
            .first { SemanticsActions.SetText in it.config && it.config.getOrNull(SemanticsProperties.EditableText)?.text.isNullOrEmpty() }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Unit 12-3"))
        HistoryKit.tap(page, "Confirm") // a button that reads the pointer
        assertTrue("not confirmed: ${AppStart.screenText(page)}", OrderingSetup.until(page, 40) { page.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val picked = AddNewAddressContract().parseResult(shadowOf(page).resultCode, shadowOf(page).resultIntent)!!

        // the customer card's launcher callback: save the address to the customer
        val order = OrderingSetup.openOrderPage(EmptyPlaceOrderParamsModel(orderType = "delivery"))
        order.crmViewModel.addCustomerWithAddress("c-49", picked, {}, null)
        assertTrue("not saved", OrderingSetup.until(order, 40) { customers["c-49"]!!.delivery_address.isNotEmpty() })
        val saved = customers["c-49"]!!.delivery_address.single().toString()
        assertTrue(saved, listOf("Unit 12-3", "Jalan Ampang", "Kuala Lumpur", "3.1579", "101.7116").all { it in saved })
    }
}
