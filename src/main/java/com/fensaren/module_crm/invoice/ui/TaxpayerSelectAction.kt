package com.fensaren.module_crm.invoice.ui

import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.module_crm.invoice.InvoiceViewModel

private class TaxpayerSelectAction(
    private val viewModel: InvoiceViewModel,
    private val callback: (TaxpayerInfoModel) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no taxpayer is current; the callback only ever gets a non-null model.
        viewModel.currentTaxpayer()?.let(callback)
    }
}

/** The confirm action of the invoice form: [callback] gets the form's taxpayer data when it is valid. */
internal fun TaxpayerSelectActionFor(viewModel: InvoiceViewModel, callback: (TaxpayerInfoModel) -> Unit): () -> Unit =
    TaxpayerSelectAction(viewModel, callback)
