package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import app.common.util.ToastHelper

// Full-width row holding the split-order action button.
@Composable
fun splitBillButton() {
    // Resolves the BillViewModel scoped to the nearest ViewModelStoreOwner, so this row shares
    // state with other composables under the same owner.
    val viewModel = viewModel<BillViewModel>()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        val btnLabel1 = stringResource(R.string.bill_split_order)
        billOptionalActionButton(
            label = btnLabel1,
            iconRes = R.drawable.ic_split_order,
            dimension = 308.dp,
            lightBackgroundColor = AppColors.lightBackground(),
            darkBackgroundColor = AppColors.darkBackground(),
            contentAlignment = Alignment.Center,
            enabled = viewModel.canSplitOrder(),
            onClick = {
                val toastText = viewModel.getSplitOrderTip()
                ToastHelper.showInfoText(toastText)
            }
        ) {
            // Split items that already exist open the detail view; a new split is prepared only
            // when there are none.
            if (viewModel.hasSplitItems()) {
                viewModel.setShowSplitDetail(true)
            } else {
                // Runs before the dialog flag is set, so the split order is prepared first.
                viewModel.prepareSplitOrder()
                viewModel.setShowSplitDialog(true)
            }
        }
    }
}
