/*
 * Serves as a Compose effect's disposal result that may save the customer form's tags when the
 * effect leaves composition.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.runtime.DisposableEffectResult
import app.customer.state.CustomerFormState
import com.fensaren.module_crm.CRMViewModel

class AddCustomerTagDisposable(
    private val state: CustomerFormState,
    private val model: CRMViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Skipped unless the form is loading and colorState is non-empty.
        if (state.isLoading && !state.colorState.isEmpty()) {
            model.saveTags(state)
        }
    }
}
