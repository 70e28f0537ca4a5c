/*
 * Shows a checkbox dialog for choosing which taxes and fees of the current bill order are
 * exempted, with all state held in BillViewModel. Each time the dialog becomes visible, the view
 * model's selection and reason are seeded from the order. Checkbox changes then write straight
 * back to that selection. On close, the selection is compared with the order's existing exempt
 * list, and the dialog then just hides, applies the change through updateExemptFees, or hands over
 * to the exempt reason dialog.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import checkbox.CheckboxButtonGroup
import app.ui.button.CheckboxGroupOption

import com.fensaren.data.checkout.model.BillExemptFeeModel
import com.fensaren.data.checkout.model.ExemptFeeType
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.ui_3_0.CheckboxButtonArrangement
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

@Composable
fun TaxExemptListDialog() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this
    // selection state is shared with other code using that owner.
    val billViewModel: BillViewModel = viewModel()
    val billOrder = billViewModel.currentBillOrder()


    // Keyed on the visibility flag, so the effect reruns whenever the flag flips. Only the change
    // to visible reseeds, which drops any unsaved checkbox edits from an earlier opening.
    LaunchedEffect(billViewModel.isShowTaxExemptDialog()) {
        if(billViewModel.isShowTaxExemptDialog()) {
            // toList copies the order's list, so later checkbox edits replace the selection
            // without touching the order's own list.
            billViewModel.selectedExemptFees().value = billOrder?.billExemptFeeList?.toList() ?: emptyList()
            billViewModel.feeExemptReason().value = billOrder?.feeExemptReason ?: ""
        }
    }

    NewCommonDialog(
        isShow = billViewModel.isShowTaxExemptDialog(),
        title = stringResource(id = R.string.common_exempt_fee),
        buttonArrangement = NewButtonArrangement.Single,
        dialogProperties = DialogProperties(
            dismissOnClickOutside = false
        ),
        showCloseIcon = true,
        onDismiss = {
            val billExemptFeeList = billOrder?.billExemptFeeList ?: emptyList()

            if( billExemptFeeList.toSet() == billViewModel.selectedExemptFees().value.toSet()) {
                // The set comparison ignores order and duplicates, so an unchanged selection just
                // closes without any update.
                billViewModel.setShowTaxExemptDialog(false)
                return@NewCommonDialog
            }

            val isAllExempt = billViewModel.selectedExemptFees().value.all { billExemptFeeList.contains(it) }

            if( isAllExempt ) {
                // Every selected fee was already exempt, so only removals happened and no reason
                // is asked for. Example: with A already exempt and nothing selected, all() on the
                // empty list is true and the update runs directly.
                billViewModel.setShowTaxExemptDialog(false)
                billViewModel.updateExemptFees()
            } else {
                // At least one fee is newly selected, for example B when only A was exempt, so the
                // reason dialog opens instead of updating here.
                billViewModel.setShowTaxExemptDialog(false)
                billViewModel.setShowExemptReasonDialog(true)
            }
               },
        confirmButtonClick = {
            billViewModel.setShowTaxExemptDialog(false)
        },
        onDismissButtonClick = { billViewModel.setShowTaxExemptDialog(false) },
        content = {
            val taxAndFeeList = billOrder?.calcTaxModelList?.toList() ?: emptyList()
            val checkboxOptions = arrayListOf<CheckboxGroupOption>()
                .apply {
                taxAndFeeList.forEach {
                    // Only taxes with a positive amount are offered, each wrapped as a TAX
                    // exemption that carries its item and card amounts.
                    if( it.taxAmount > 0 ) {
                        add(
                            CheckboxGroupOption(
                                "",
                                label = it.taxName,
                                value = BillExemptFeeModel(
                                    type = ExemptFeeType.TAX,
                                    itemFee = it.taxAmount,
                                    name = it.taxName,
                                    cardFee = it.cardTaxAmount

                                )
                            )
                        )
                    }
                } }.apply {
                    if( billOrder != null ) {
                        // Further exempt fee models come from the view model. Entries without a
                        // name are dropped, and the rest are appended after the taxes.
                        billViewModel.getExemptFeeModels(billOrder, true).mapNotNull {
                            if( it.name != null ) {
                                CheckboxGroupOption(
                                    "",
                                    label = it.name ?: "",
                                    value = it
                                )
                            } else {
                                null
                            }
                        }.let {
                            addAll(
                                it
                            )
                        }
                    }
                }



            Column(
                modifier = Modifier
                    .padding(bottom = 40.dp)
                    .heightIn(max = 348.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Boxes show as checked when their BillExemptFeeModel value equals one in the
                // selection. The callback keeps only BillExemptFeeModel values and replaces the
                // whole selection. The surrounding column caps the height at 348dp and scrolls, so
                // long lists stay inside the dialog.
                CheckboxButtonGroup(
                    options = checkboxOptions,
                    selectedValues = billViewModel.selectedExemptFees().value,
                    onSelectionChanged = { values, _, _ ->
                        val checkedOrderList = values.filterIsInstance<BillExemptFeeModel>()
                        billViewModel.selectedExemptFees().value = checkedOrderList
                    },
                    arrangement = CheckboxButtonArrangement.Vertical,
                    horizontalSpacing = 12.dp,
                    verticalSpacing = 24.dp,
                    context = { }
                )
            }
        }
    )
}
