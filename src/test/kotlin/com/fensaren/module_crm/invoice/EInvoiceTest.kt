package com.fensaren.module_crm.invoice

import backend.CrmEndpoints
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J52: an e-invoice is issued for an order with the buyer's taxpayer data; a second one for the same order is refused. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class EInvoiceTest {

    @Test
    fun invoiceIsIssuedOnceForAnOrder() {
        AppStart.rebind()
        AppStart.signIn()
        val request = InvoiceRequestModel(platform = "myinvois", refNumber = "o-inv-1", refType = "in_store",
            hasSetupInvoicingInfoConfiguration = true)
        val page = AppStart.start(InvoiceResultContract().createIntent(AppStart.app, request)) as InvoiceActivity
        val vm = page.viewModel
        assertTrue("form not loaded", OrderingSetup.until(page) { vm.loadState().value.toString().contains("Completed") })
        val buyer = TaxpayerInfoModel(phone = "60123456789", name = "Kedai Maju Sdn Bhd", tin = "C2584563202", id_type = "registration_no",
            id_number = "201901000005", email = "buyer@maju.test")
        var issued = 0
        vm.selectCustomerForInvoice(buyer, false, { issued++ }, {})
        val invoices = CrmEndpoints.state(AppStart.backend).invoices
        assertTrue("not issued", OrderingSetup.until(page) { issued == 1 })
        assertEquals("o-inv-1" to "in_store", invoices.single().orderId to invoices.single().orderType)
        var refused = false
        vm.selectCustomerForInvoice(buyer, false, { issued++ }, { refused = true })
        assertTrue(OrderingSetup.until(page) { refused })
        assertEquals(1, invoices.size)
        assertEquals(page.getString(com.fensaren.module_crm.R.string.e_invoice_repeated_invoicing_tips), vm.errorTips.value)
    }
}
