/*
 * Renders a full-width numeric keypad that edits the selected cart item's quantity. A submitted
 * string is checked against zero and a limit of 99, its money decimal places are dropped, and the
 * result is written to saleNum and copied into selectedSeat.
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
import app.common.util.ToastHelper
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel

@Composable
fun DishQuantityInputBottomView(viewModel: OrderBaseViewModel) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so keypad state
    // survives recomposition.
    val calculatorViewModel: OrderCalculatorViewModel = viewModel()

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Submission is ignored when no cart item is selected or its saleNum is negative, because
        // a missing value falls back to -1.
        NumericKeypad(viewModel, calculatorViewModel,
            onSubmit = {
                if ((viewModel.selectedCartItem?.saleNum?.value ?: -1) >= 0) {
                    if (it == "0") {
                        ToastHelper.showInfoRes(R.string.order_dish_quantity_zero)
                    }
                    else if (it.isNotEmpty()) {
                        // Input no longer than moneyPlaces is dropped silently; with two places,
                        // for example, "1500" becomes 15.
                        if (it.length > MoneyFormatter.moneyPlaces) {
                            // The keypad input carries the money decimal places; strip them to get the quantity
                            val intValue = it.substring(0, it.length - MoneyFormatter.moneyPlaces).toInt()

                            if (intValue > 99) {
                                ToastHelper.showInfoRes(R.string.order_dish_quantity_exceed)
                            } else {
                                // The !! holds because the guard above only passes for a non-null
                                // item.
                                viewModel.selectedCartItem!!.saleNum.value = intValue
                                viewModel.selectedSeat.value = viewModel.selectedCartItem?.saleNum?.value.toString()
                                viewModel.setCancelInProgress(false)
                            }
                        }
                    }
                }
            })
    }
}
