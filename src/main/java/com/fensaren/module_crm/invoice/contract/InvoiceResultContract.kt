/*
 * Starts the invoice screen that fits the request's platform and reads the result back from the
 * returned intent. Both screens take the request under the same extra key, so either can return an
 * InvoiceResultModel through this one contract.
 */
package com.fensaren.module_crm.invoice.contract

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.module_crm.invoice.InvoiceActivity
import com.fensaren.module_crm.invoice.IsraelInvoiceActivity

class InvoiceResultContract : ActivityResultContract<InvoiceRequestModel, InvoiceResultModel?>() {

    override fun createIntent(
        context: Context,
        input: InvoiceRequestModel
    ): Intent {
        // Only the exact "green_invoice" platform opens the Israel screen; any other value,
        // including null, opens the general invoice screen.
        return if (input.platform == "green_invoice") {
            Intent(context, IsraelInvoiceActivity::class.java)
                .putExtra("invoice_request", input)
        } else {
            Intent(context, InvoiceActivity::class.java)
                .putExtra("invoice_request", input)
        }
    }

    /**
     * resultCode is ignored, so a cancelled result still returns whatever model the intent holds;
     * a null intent or missing extra gives null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): InvoiceResultModel? {
        // API 33 and later use the typed getter; older versions use the untyped one with a safe
        // cast, so an extra of the wrong type yields null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra("invoice_result", InvoiceResultModel::class.java)
        } else {
            intent?.getSerializableExtra("invoice_result") as? InvoiceResultModel
        }
    }
}
