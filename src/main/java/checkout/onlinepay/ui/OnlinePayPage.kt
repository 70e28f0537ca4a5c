/*
 * Composes the online payment screen as a full-size white row that holds the order header and the
 * amount input. It then emits a series of dialogs after the row, at the same level. Some dialogs
 * read state from the OnlinePayViewModel, such as printer connection, timeout, loading and order
 * creation. The others are called without arguments.
 */
package checkout.onlinepay.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import dialog.AddNewAddressContent
import dialog.DishPriceView
import dialog.PayFailedDialog
import dialog.PayLateDialog
import dialog.PayLoadingDialog
import dialog.ReceiptPrinter
import dialog.TimeoutDialog
import loading.CreatingOrderDialog
import printer.ui.ChoosePrinterDialog
import section.AmountInputDisplay
import section.OrderHeader

@Composable
fun OnlinePayPage(){
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions reuse the same model and its state instead of building a new one.
    val model: OnlinePayViewModel = viewModel()

    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        OrderHeader.Content()
        AmountInputDisplay()
    }

    /* -------------------弹框-------------------*/
    PayLoadingDialog.Content()//请求loading弹框

    /*支付失败弹框*/
    PayFailedDialog.PayFailedContent()
    // ChoosePrinterDialog receives the printerConnected value and the whole model.
    ChoosePrinterDialog(model.printerConnected, model)
    TimeoutDialog(model.timeoutStatus)
    ReceiptPrinter.Content()
    AddNewAddressContent()
    PayLateDialog.PayLateContent()
    DishPriceView.Content(model.loadingStatus)
    CreatingOrderDialog.Content(model.creatingOrder)
}
