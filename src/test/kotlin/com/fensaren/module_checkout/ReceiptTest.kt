/*
 * Drives two receipt flows end to end and checks what the receipt endpoints recorded in the
 * backend state held by AppStart.backend. The first pays a member's bill in cash from the bill
 * page, sends the e-mail receipt from the paid view and checks the recorded receipt against the
 * member and the payment record. The second seeds a paid order, opens it from the order record,
 * sends an SMS receipt through the phone pad and then an e-mail receipt to a typed address. Each
 * test starts with AppStart.rebind, so receipts from an earlier test do not count.
 */
package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.CrmEndpoints
import backend.CustomerRec
import backend.OrderHistoryEndpoints
import backend.StoreSettingsEndpoints
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.main.ui.signedInMain
import com.google.gson.JsonObject
import com.fensaren.module_crm.CrmKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** E-mail and SMS receipts. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ReceiptTest {

    /** After a member's bill is paid, the paid bill's "Email receipt" sends the receipt to the member's e-mail address. */
    @Test
    fun emailReceiptGoesToTheMembersAddress() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        // The customer must be in the CRM state before billWithMember finds it by name in the
        // bill's customer list; its e-mail address is what the confirm dialog shows and what the
        // receipt must carry.
        CrmEndpoints.state(AppStart.backend).customers["u33"] = CustomerRec("u33", AppStart.shop.shopId, null, "Ann Lee",
            "5551234567", "ann@example.com", null, null, null, null, emptyList(), null)
        val page = CrmKit.billWithMember("u33", "Ann Lee")
        val orderId = page.billViewModel.orderId
        // Cash is the only pay channel, so the button showing 6.00 pays the bagel bill in one
        // press.
        CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "6.00")!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        // The payment is posted asynchronously, so it is polled; single below throws if the order
        // has no record or more than one.
        assertTrue("no payment", AppStart.waitUntil { records.any { it.orderId == orderId } })
        val record = records.single { it.orderId == orderId }
        val email = page.getString(R.string.cds_email_receipt)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { email in AppStart.screenText(page) })
        CheckoutSetup.press(page, email)
        // The dialog shows the member's address without any typing, which proves it was taken from
        // the member bound to the bill.
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "ann@example.com" in AppStart.screenText(page) })
        CheckoutSetup.press(page, "Yes")
        val receipts = OrderHistoryEndpoints.state(AppStart.backend).receipts
        assertTrue(AppStart.waitUntil { receipts.any { it.get("kind").asString == "email" } })
        val receipt = receipts.single { it.get("kind").asString == "email" }
        // extend_id must be the payment record's id; get(it)?.asString gives null for a missing
        // field, so the failing comparison shows which field is absent.
        assertEquals(listOf("ann@example.com", orderId, "Ann Lee", record.id),
            listOf("email", "order_id", "customer_name", "extend_id").map { receipt.get(it)?.asString })
    }

    /**
     * The shop texts receipts: the SMS receipt of a paid order goes from its detail in the order record to the number
     * keyed in; then its e-mail receipt to the address typed.
     */
    @Test
    fun smsReceiptOfAPaidOrderFromTheOrderRecord() {
        AppStart.rebind()
        // The SMS setting document is written with is_open true before the main page opens, since
        // its window focus loads the shop's settings.
        StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.SMS_SETTING, AppStart.shop.shopId, JsonObject().apply { addProperty("is_open", true) })
        HistoryKit.paidOrder("O-3301", "T3", "Noodle Soup", 2, 1250)
        val main = signedInMain() // the window's focus loads the shop's settings
        AppStart.clickText(main, "Order record")
        val page = AppStart.start(HistoryKit.started("com.fensaren.module_order.OrderRecordActivityV2")!!)
        HistoryKit.expect(page, "no history row") { HistoryKit.shows(page, "T3") }
        AppStart.clickText(page, "T3")
        val sms = page.getString(R.string.sms_sms_receipt)
        HistoryKit.expect(page, "no SMS receipt button") { HistoryKit.shows(page, sms) }
        HistoryKit.tap(page, sms)
        HistoryKit.expect(page, "no phone pad") { HistoryKit.shows(page, "000-000-0000") }
        "6135250142".forEach { HistoryKit.tap(page, it.toString()) }
        HistoryKit.tapKeyAt(page, "3", "0") // the pad's confirm key
        val receipts = OrderHistoryEndpoints.state(AppStart.backend).receipts
        HistoryKit.expect(page, "no SMS sent") { receipts.any { it.get("kind").asString == "sms" } }
        val receipt = receipts.single { it.get("kind").asString == "sms" }
        assertEquals(listOf("O-3301", "6135250142"), listOf("order_id", "customer_phone").map { receipt.get(it)?.asString })
        HistoryKit.tap(page, page.getString(R.string.cds_email_receipt))
        HistoryKit.expect(page, "no e-mail input") { HistoryKit.shows(page, "Email Address") }
        AppStart.type(page, "lee@example.com")
        HistoryKit.tap(page, "Gift card send")
        // A lambda, so each poll filters the live receipts list again; matching kind and order id
        // keeps the earlier SMS receipt out.
        val sent = { receipts.filter { it.get("kind").asString == "email" && it.get("order_id")?.asString == "O-3301" } }
        HistoryKit.expect(page, "no e-mail sent") { sent().isNotEmpty() }
        assertEquals(listOf("lee@example.com"), sent().map { it.get("email")?.asString })
    }
}
