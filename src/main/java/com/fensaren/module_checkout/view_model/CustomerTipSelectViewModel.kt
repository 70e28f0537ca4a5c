/*
 * Holds the customer's tip choice as Compose observable state and turns it into a tip amount for a
 * given amount to pay. The UI writes tipType, tipAmount and the visibility and confirmation flags.
 * calculateTip reads tipType and returns zero, the stored custom amount, or a percentage computed
 * through DecimalMath with the app's current currency settings.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import app.util.AmountFormatter
import app.common.util.MoneyFormatter

import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

import math.DecimalMath

class CustomerTipSelectViewModel : ViewModel() {

    var tipType by mutableStateOf("")          // percentage, "custom" or "no"
    var tipAmount by mutableStateOf(0L)
    var amountInput = AmountInputViewModel()
        private set

    var customTipVisible by mutableStateOf(false)
    var tipConfirmed by mutableStateOf(false)

    fun calculateTip(
        amountToPay: Long,
    ): Long {
        return when (tipType) {

            "" -> 0L

            "custom" -> tipAmount

            "no" -> 0L

            // Any other value is a percentage of the amount to pay
            else -> {
                // The percentage is first applied to MoneyFormatter's money factor and truncated
                // to a whole Long, then passed as a string with the amount to pay.
                // tipType.toBigDecimal() throws NumberFormatException for any non-numeric value
                // other than the three handled above.
                DecimalMath.calculateAmount(
                    selectedOption = "percent",
                    customAmount = DecimalMath.percentOf(
                        percentage = tipType.toBigDecimal(),
                        amount = MoneyFormatter.moneyFactorBigDecimal()
                    ).toLong().toString(),
                    currencySetting = CurrencySetting(
                        currency = AmountFormatter.currency,
                        decimalPlaces = AmountFormatter.decimalPlaces
                    ),
                    amountToPay = amountToPay
                )
            }

        }
    }
}
