/*
 * Fills the add-customer form, then follows the address link to a second activity started for a
 * result. It drives that page's map by posting a JSON message straight into its WebView's
 * JavaScript interface, types the unit, and confirms. The captured request intent is used both to
 * start the address page and to hand its result code and intent back to the list page through
 * receiveResult. After Save, the checks read the saved customer from the backend state and then
 * look at the bill.
 */
package com.fensaren.module_crm.address

import android.content.Intent
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import backend.CrmEndpoints
import com.fensaren.module_crm.CrmKit
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A new customer with a delivery address, from the bill's customer list: the add-customer form, its address
 * opens the add-address page (AddNewAddressActivity), a spot picked on its map page (the page's JS bridge call
 * toSelectLocation), the unit typed, Confirm; back on the form, Save creates the customer with that address.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DeliveryAddressTest {

    /**
     * Searches the view tree depth-first for the first WebView and returns null when there is
     * none; the caller turns that null into a failure with !!.
     */
    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun newCustomerIsSavedWithThePickedAddress() {
        AppStart.rebind()
        AppStart.signIn()
        val page = CrmKit.customerList()
        AppStart.clickText(page, "Customer add new")
        HistoryKit.expect(page, "no form") { HistoryKit.shows(page, "Address delivery address: Address add new address") }
        CrmKit.type(page, 0, "Mia Park")
        CrmKit.type(page, 1, "5550149")
        AppStart.clickText(page, "Address delivery address: Address add new address")
        var asked: Intent? = null
        // The started intent is kept so the same request can later be paired with the page's
        // result.
        HistoryKit.expect(page, "no address page") { shadowOf(page).nextStartedActivityForResult?.intent?.also { asked = it } != null }
        val address = AppStart.start(asked!!)
        // The name typed on the form showing here confirms the form's data reached the address
        // page in the intent; the wait has a limit of 40.
        assertTrue("no address form: ${AppStart.screenText(address)}", OrderingSetup.until(address, 40) { AppStart.screenText(address).contains("[Mia Park]") })

        // "__jsbridge" is the name the interface was registered under. getJavascriptInterface
        // returns a plain Object, so postMessage is found and called by reflection.
        val bridge = shadowOf(webView(address.window.decorView)!!).getJavascriptInterface("__jsbridge")
        // The message names the method toSelectLocation and gives a coordinate plus address
        // components tagged by type. The route, the locality and both coordinates reappear in the
        // saved address checked at the end.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(
            bridge,
            """{"method":"toSelectLocation","callback":"cb","params":{"coordinate":{"latitude":3.1579,"longitude":101.7116},
              "address_components":[{"long_name":"Jalan Ampang","types":["route"]},{"long_name":"Kuala Lumpur","types":["locality"]},
              {"long_name":"50450","types":["postal_code"]},{"long_name":"Malaysia","types":["country"]}]}}""",
        )
        // The route name showing on the page proves the bridge message was parsed into the address
        // form.
        assertTrue("map pick not shown: ${AppStart.screenText(address)}", OrderingSetup.until(address, 40) { AppStart.screenText(address).contains("[Jalan Ampang]") })
        // the unit: the first empty field (name and phone come filled in)
        AppStart.roots(address).flatMap { AppStart.nodes(it) }
            .first { SemanticsActions.SetText in it.config && it.config.getOrNull(SemanticsProperties.EditableText)?.text.isNullOrEmpty() }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Unit 12-3"))
        HistoryKit.tap(address, "Confirm") // a button that reads the pointer
        // The page's result code and intent are read only after it is finishing, so they are the
        // ones it set on Confirm.
        assertTrue("not confirmed: ${AppStart.screenText(address)}", OrderingSetup.until(address, 40) { address.isFinishing })
        // Passing the same request intent lets the list page match the result to the request that
        // started the address page.
        shadowOf(page).receiveResult(asked, shadowOf(address).resultCode, shadowOf(address).resultIntent)
        AppStart.end(address)
        CrmKit.backTo(page)

        // The form shows the address as part of a longer text, so the match is by contains.
        HistoryKit.expect(page, "address not on the form") { AppStart.screenText(page).any { "Jalan Ampang" in it } }
        HistoryKit.tap(page, "Save")
        val customers = CrmEndpoints.state(AppStart.backend).customers
        HistoryKit.expect(page, "not saved") { customers.values.any { it.name == "Mia Park" } }
        // Both single() calls require exactly one customer named "Mia Park" with exactly one
        // delivery address; toString gives one text to search.
        val saved = customers.values.single { it.name == "Mia Park" }.delivery_address.single().toString()
        // The typed unit, two of the map's components and both coordinates must each appear; the
        // postcode and the country are not checked.
        assertTrue(saved, listOf("Unit 12-3", "Jalan Ampang", "Kuala Lumpur", "3.1579", "101.7116").all { it in saved })
        HistoryKit.expect(page, "not on the bill") { !HistoryKit.shows(page, "Customer list title") && HistoryKit.shows(page, "Mia Park") }
    }
}
