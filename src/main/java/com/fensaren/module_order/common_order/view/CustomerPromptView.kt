/*
 * Shows the customer line from the customer state of the view model's orderPrintQueue panel. A tap
 * on the row opens that same panel's member search through getCustomerSearch, which keeps one
 * search per panel.
 */
package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.common_order.getCustomerSearch
import theme.AppColors
import theme.AppTypography

/**
 * The new order's customer line in the cart: the customer on the order (name and phone), or the
 * "add customer" prompt; a tap opens the member search.
 */
@Composable
fun CustomerPromptView(viewModel: CommonOrderViewModel) {
    // Reading .value here makes the line recompose whenever the order's customer changes.
    val customer = viewModel.orderPrintQueue.customer.value
    // A user id alone is enough to count as named; only a null or empty user id together with an
    // empty name shows the prompt.
    val named = !customer.user_id.isNullOrEmpty() || customer.name.isNotEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickableNoIndication { viewModel.orderPrintQueue.getCustomerSearch().setVisible(true) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Empty parts are dropped before joining, so name "X" with phone "" shows "X", and with
        // phone "Y" shows "X  Y".
        Text(
            text = if (named) listOfNotNull(customer.name, customer.phone).filter { it.isNotEmpty() }.joinToString("  ")
            else stringResource(R.string.seat_order_add_customer),
            style = AppTypography.body().copy(color = if (named) AppColors.textPrimary() else AppColors.primary()),
        )
    }
}
