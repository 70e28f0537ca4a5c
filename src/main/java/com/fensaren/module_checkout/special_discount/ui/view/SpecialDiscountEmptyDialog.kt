package com.fensaren.module_checkout.special_discount.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement

/**
 * The dish list for a special discount is open but the shop has no special discount set up:
 * tell the user and close the list.
 */
@Composable
fun SpecialDiscountEmptyDialog() {
    val billViewModel = viewModel<BillViewModel>()
    val viewModel = viewModel<SpecialDiscountViewModel>()
    if (billViewModel.specialDiscountSettingList.isNotEmpty()) return
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = stringResource(R.string.pay_special_discount),
        message = stringResource(R.string.bill_special_discount_empty),
        arrangement = NewButtonArrangement.Single,
        onFirst = { viewModel.dismissDishList() },
        onDismissRequest = { viewModel.dismissDishList() },
    )
}
