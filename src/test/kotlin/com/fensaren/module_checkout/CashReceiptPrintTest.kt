package com.fensaren.module_checkout

import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A cash sale on the bill page prints the checkout receipt and kicks the drawer on the shop's LAN receipt printer; the
 * paid page's "Print receipt" prints it again.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CashReceiptPrintTest {

    @Test
    fun cashSalePrintsReceiptAndOpensDrawer() {
        AppStart.rebind()
        val printer = PrintKit.lanPrinter()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        // Two at 450 cents: 900, shown as 9.00.
        val orderId = CheckoutSetup.orderToPay(Triple("Flat White", 2, 450L))
        // Each template placeholder is filled from the map: "#{dish}" becomes "2 x Flat White" and
        // "Total #{total}" becomes "Total 9.00".
        PrintKit.checkoutToPrint(orderId, mapOf("dish" to "2 x Flat White", "total" to "9.00"), "#{dish}", "Total #{total}")
        val page = CheckoutSetup.openBill(orderId)
        CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "9.00")!!)
        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("Total 9.00") })
        assertTrue(printer.text().contains("2 x Flat White"))
        assertTrue("no drawer kick", AppStart.waitUntil { printer.text().contains("\u001Bp\u0000\u0019\u00FA") })
        // Parts after splitting, minus one, is the number of receipts: one receipt splits into 2
        // parts, which gives 1.
        val receipts = { printer.text().split("Total 9.00").size - 1 }
        val printed = receipts()
        val print = page.getString(R.string.print_receipt)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { print in AppStart.screenText(page) })
        CheckoutSetup.press(page, print)
        assertTrue("no receipt printed again: ${printer.text()}", AppStart.waitUntil { receipts() > printed })
    }
}
