/*
 * Renders the temporary-charge reasons as a vertical list of bordered, selectable items, one per
 * label in the calculator view model. The selection is held in CalculatorViewModel.payTempIndex,
 * which is shared through viewModel() lookups. Tapping an item writes its index there, and every
 * item compares its own index against it to choose its border, background, text color and check
 * mark. While the entry at index 3 is selected, it also shows a text field bound to
 * BillViewModel.otherReason, capped at 50 characters, with a clear icon once text is present.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.InputTextField

import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Draws one reason as a Box that stacks the label row, the optional free-text row and the check
 * mark; index is both the item's list position and the value stored as the selection.
 */
@Composable
fun TemporaryChargeItemView(index: Int, reason: String) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this item and
    // its siblings read and write the same selection and reason text.
    val billViewModel = viewModel<BillViewModel>()
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    val isSelected = calculatorViewModel.payTempIndex == index
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                1.dp,
                if (isSelected) AppColors2.primary() else AppColors.border(),
                shape = AppShapes.itemShape()
            )
            .background(
                if (isSelected) AppColors.selectedBackground() else Color.Transparent,
                AppShapes.itemShape()
            )
            .clickableNoIndication {
                // Tapping anywhere in the Box stores this item's index, which every item then
                // compares against its own on its next composition.
                calculatorViewModel.payTempIndex = index
            }
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = reason,
                modifier = Modifier
                    .padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 11.dp),
                color = if (isSelected) AppColors2.primary() else AppColors.text(),
                style = AppTypography.itemText()
            )
        }
        // The entry at index 3 takes a free-text reason while it is selected
        if (calculatorViewModel.payTempIndex == 3 && index == 3) {
            // The controller can be null, in which case the Done action hides nothing.
            val keyboardController = LocalSoftwareKeyboardController.current
            // The 44dp top padding puts this row below the label row, since children of a Box
            // overlap from its top start corner.
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, top = 44.dp, end = 16.dp, bottom = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The text lives in BillViewModel rather than local state, so it survives this
                // field leaving composition. A 60-character paste keeps its first 50 characters,
                // and a text of exactly 50 takes the substring branch unchanged.
                InputTextField(
                    value = billViewModel.otherReason,
                    onValueChange = {
                        // Input is cut to at most 50 characters
                        if (it.length < 50)
                            billViewModel.otherReason = it
                        else
                            billViewModel.otherReason = it.substring(0, 50)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(60.dp)
                        .onFocusChanged {
                            // Gaining focus also makes this entry the selection.
                            if (it.isFocused) {
                                calculatorViewModel.payTempIndex = index
                            }
                        },
                    hint = stringResource(R.string.checkout_enter_other_reason),
                    style = AppTypography.inputText().copy(color = AppColors2.inputText()),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onAny = {
                            keyboardController?.hide()
                        }
                    ),
                )
                // The clear icon shows only while a reason is typed; tapping it empties the text,
                // which removes the icon again.
                if (billViewModel.otherReason.isNotEmpty()) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_bill_other_reason_cancel),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .size(16.dp)
                            .clickableNoIndication {
                                billViewModel.otherReason = ""
                            }
                    )
                }
            }
        }
        // The check mark is aligned to the Box's top end corner, over the right end of the label
        // row.
        if (isSelected) {
            Image(
                painter = painterResource(id = R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(20.dp)
            )
        }
    }
}

/**
 * Lists every label from CalculatorViewModel.payTempLabels with 12dp gaps and 12dp bottom padding,
 * so whatever label sits at position 3 is the one that gets the free-text field.
 */
@Composable
fun TemporaryChargeReasonView() {
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // items(count) yields positions 0 to size minus 1; each position is passed as the item's
        // index and used to look up its label.
        items(
            calculatorViewModel.payTempLabels.size,
        ) {
            TemporaryChargeItemView(it, calculatorViewModel.payTempLabels[it])
        }
    }
}
