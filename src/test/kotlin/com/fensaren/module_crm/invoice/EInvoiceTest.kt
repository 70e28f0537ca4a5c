/*
 * Turns e-invoicing on in the backend, seeds one paid order, and opens it from Order record to
 * reach the invoice form. The buyer's fields are typed in order, a state is chosen from a list,
 * and Confirm is tapped. The backend must then hold exactly one invoice, for that order, carrying
 * the typed tax number.
 */
package com.fensaren.module_crm.invoice

import android.content.Intent
import backend.CrmEndpoints
import backend.StoreSettingsEndpoints
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** In Order record a paid order's E-invoice opens the invoice form (InvoiceActivity); the buyer's taxpayer data typed in, Confirm issues it. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class EInvoiceTest {

    @Test
    fun invoiceIsIssuedFromOrderRecord() {
        AppStart.rebind()
        StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.E_INVOICE_SETTING, AppStart.shop.shopId,
            JsonParser.parseString("""{"platform":"myinvois","invoicing_configuration":{"enable":true}}""").asJsonObject)
        // "O-5201" is the order id the invoice must carry, and "T52" is the text the history row
        // is found by.
        HistoryKit.paidOrder("O-5201", "T52", "Laksa", 2, 900)
        val main = AppStart.signIn()
        AppStart.clickText(main, "Order record")
        // The Order record activity is started from the intent the main screen launched, looked up
        // by its class name.
        val page = AppStart.start(HistoryKit.started("com.fensaren.module_order.OrderRecordActivityV2")!!)
        HistoryKit.expect(page, "no history row") { HistoryKit.shows(page, "T52") }
        AppStart.clickText(page, "T52")
        HistoryKit.expect(page, "no e-invoice button") { HistoryKit.shows(page, "E-invoice") }
        HistoryKit.tap(page, "E-invoice")
        var asked: Intent? = null
        HistoryKit.expect(page, "no invoice page") {
            // Started-for-result intents are taken in turn until one targets InvoiceActivity; any
            // started before it are skipped.
            generateSequence { shadowOf(page).nextStartedActivityForResult?.intent }.firstOrNull { it.component?.className == InvoiceActivity::class.java.name }
                ?.also { asked = it } != null
        }
        val invoice = AppStart.start(asked!!)
        HistoryKit.expect(invoice, "no form") { HistoryKit.shows(invoice, "E-invoice", "Confirm") }
        // The values go into the form's fields in screen order; the second, "C2584563202", is read
        // back later as the tin.
        AppStart.type(invoice, "Kedai Maju Sdn Bhd", "C2584563202", "201901000005", "NA", "buyer@maju.test", "60123456789", "Jalan Ampang 1", "Kuala Lumpur")
        // The state is chosen, not typed: tapping the label opens the list, and tapping "Johor"
        // picks it.
        AppStart.clickText(invoice, "* Address state: ")
        AppStart.clickText(invoice, "Johor")
        HistoryKit.tap(invoice, "Confirm")
        val invoices = CrmEndpoints.state(AppStart.backend).invoices
        // Both must hold: the invoice is recorded in the backend and the form is closing.
        HistoryKit.expect(invoice, "not issued") { invoices.isNotEmpty() && invoice.isFinishing }
        assertEquals("O-5201", invoices.single().orderId)
        // The taxpayer data is held as raw JSON, and its "tin" field must carry the tax number
        // typed on the form.
        assertEquals("C2584563202", invoices.single().taxpayer!!.asJsonObject["tin"].asString)
    }
}
