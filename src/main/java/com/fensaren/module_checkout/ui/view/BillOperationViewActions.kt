package com.fensaren.module_checkout.ui.view

import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * The click actions of the fee operation buttons of the checkout page: the "check" actions show
 * why a button can't be used (bar tab paying by pre-auth), the others open the operation.
 */
class BillOperationView {
    fun BillDiscountClickAction(viewModel: BillViewModel): () -> Unit = BarTabPayCheckAction(viewModel)
    fun BillDiscountCheckAction(viewModel: BillViewModel): () -> Unit = ShowDiscountFlagAction(viewModel)
    fun ExemptFeeClickAction(viewModel: BillViewModel): () -> Unit = BarTabPayCheckAction(viewModel)
    fun ExemptFeeCheckAction(order: BillOrderModel?, viewModel: BillViewModel): () -> Unit =
        com.fensaren.module_checkout.ui.view.ExemptFeeCheckAction(order, viewModel)
    fun BarTabPayCheckAction(viewModel: BillViewModel): () -> Unit =
        com.fensaren.module_checkout.ui.view.BarTabPayCheckAction(viewModel)
    fun EnableBillFlagAction(viewModel: BillViewModel): () -> Unit =
        com.fensaren.module_checkout.ui.view.EnableBillFlagAction(viewModel)
    fun BarTabOperationAction(viewModel: BillViewModel): () -> Unit =
        com.fensaren.module_checkout.ui.view.BarTabOperationAction(viewModel)
    fun SetTrueStateAction(viewModel: BillViewModel): () -> Unit =
        com.fensaren.module_checkout.ui.view.SetTrueStateAction(viewModel)
}

/** The top layer of the checkout page (dialogs over the page). */
object BillPageTopLayerView {
    @Composable
    fun Content() {
        com.fensaren.module_checkout.ui.view.BillPageTopLayerView()
    }
}
