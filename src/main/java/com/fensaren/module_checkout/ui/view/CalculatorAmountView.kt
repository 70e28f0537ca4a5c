package com.fensaren.module_checkout.ui.view

import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel

/**
 * The keypad of an amount entry (the shift page's tips dialog): digits and the backspace / clear /
 * done column; done with nothing typed confirms [currentAmount].
 */
@Composable
fun calculatorAmountView(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    currentAmount: Long = 0L,
) = CalculatorView(billViewModel, calculatorViewModel, showOnlyOper = true, itemPrice = currentAmount)
