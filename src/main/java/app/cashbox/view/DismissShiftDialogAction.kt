/*
 * Closes the dialog and resets the selected option index to -1, the value AmountInputHandler
 * treats as no option chosen.
 */
package app.cashbox.view

import androidx.compose.runtime.MutableState
import com.fensaren.module_home.cash_box.CashBoxViewModel

class DismissShiftDialogAction(
    private val showDialog: MutableState<Boolean>,
    private val model: CashBoxViewModel
): () -> Unit {
    override fun invoke() {
        showDialog.value = false
        model.selectedOptionIndex().value = -1
    }
}
