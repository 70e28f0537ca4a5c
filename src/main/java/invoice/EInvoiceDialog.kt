package invoice

import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.ui.view.dialog.BillDialogOf
import com.fensaren.module_checkout.view_model.BillDialogKind

/** The e-invoice question the bill page's view model raised (BillDialogKind.E_INVOICE). */
@Composable
fun EInvoiceDialog() = BillDialogOf(BillDialogKind.E_INVOICE)
