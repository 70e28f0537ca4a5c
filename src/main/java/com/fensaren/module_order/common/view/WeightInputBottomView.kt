/*
 * Lays out a keypad for entering the selected cart item's weight and checks each value it submits.
 * The keypad gets the order view model and a calculator view model obtained through Compose's
 * viewModel() helper. A value must parse as a positive Long. It is then formatted by
 * MoneyFormatter.formatWeight and written into the item's weight state; otherwise an
 * invalid-weight toast is shown.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel

@Composable
fun WeightInputBottomView(viewModel: OrderBaseViewModel) {
    // viewModel() ties this instance to the nearest ViewModelStoreOwner, so it outlives
    // recomposition.
    val calculatorViewModel: OrderCalculatorViewModel = viewModel()
    // Keypad section
    Column(modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,  // 顶部对齐
        horizontalAlignment = Alignment.Start) {

        Keypad(viewModel, viewModelCalculator = calculatorViewModel) { number ->
            try {
                if (number.isNotEmpty()) {
                    // Empty, non-numeric, zero and negative input all show the same toast: "250"
                    // passes, while "0" or "2.5" fails.
                    number.toLongOrNull()?.let {
                        if (it > 0) {
                            // Because of the safe calls, nothing is stored when no item is
                            // selected, yet refundInProgress is still reset.
                            viewModel.selectedCartItem?.weight?.value= MoneyFormatter.formatWeight(it)

                            viewModel.refundInProgress = false
                        } else {
                            ToastHelper.showFailureText(
                                StringResUtils.getStringResource(R.string.order_invalid_weight)
                            )
                        }
                    } ?: ToastHelper.showFailureText(
                        StringResUtils.getStringResource(R.string.order_invalid_weight)
                    )
                } else {
                    ToastHelper.showFailureText(
                        StringResUtils.getStringResource(R.string.order_invalid_weight)
                    )
                }
            } catch (e: Exception) {
                ToastHelper.showFailureText(
                    StringResUtils.getStringResource(R.string.order_invalid_weight)
                )
            }
        }
    }

}
