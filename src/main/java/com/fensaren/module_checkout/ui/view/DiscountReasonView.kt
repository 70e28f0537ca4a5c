package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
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
import app.common.util.StringResUtils

@Composable
fun DiscountDialogTypeSwitcher() {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so this switcher,
    // the reason list and each list item all work on the same CalculatorViewModel and
    // BillViewModel.
    val calcViewModel: CalculatorViewModel = viewModel()
    val viewModel: BillViewModel = viewModel()

    // Shows the two discount-type options side by side; calcMode 0 means by amount and 1 means by
    // percentage, and each choice resets the matching reason selection and reloads the recommended
    // list for that mode.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Picking amount mode resets the amount reason index to -1 and clears the selected
            // discount amount, then calls onRecommendClick with an empty string before fetching
            // the list under the "default_discount_amount" key.
            DiscountDialogTypeSwitcherItem(
                stringResource(R.string.checkout_by_amount),
                calcViewModel.calcMode == 0,
                onClick = {
                    calcViewModel.setCalcMode(0)
                    viewModel.setAmountDiscountIndex(-1)
                    viewModel.setSelectedDiscountAmount(null)
                    calcViewModel.onRecommendClick(viewModel, "")
                    calcViewModel.fetchRecommendedList("default_discount_amount")
                }
            )

            // The percentage branch resets only the percentage reason index and leaves the
            // selected discount amount as it is.
            DiscountDialogTypeSwitcherItem(
                stringResource(R.string.checkout_by_percentage),
                calcViewModel.calcMode == 1,
                onClick = {
                    calcViewModel.setCalcMode(1)
                    viewModel.setPercentageDiscountIndex(-1)
                    calcViewModel.onRecommendClick(viewModel, "")
                    calcViewModel.fetchRecommendedList("default_discount_percentage")
                }
            )
        }
    }
}

/**
 * One selectable option: a radio indicator and a label in a row at least 172dp wide and 40dp high,
 * where the whole row takes the click.
 */
@Composable
fun DiscountDialogTypeSwitcherItem(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .widthIn(min = 172.dp)
            .height(40.dp)
            .clickableNoIndication {
                onClick()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // onClick is null, so the radio only shows the selected flag and taps go to the row's
        // clickableNoIndication handler instead.
        RadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier.size(24.dp),
            colors = RadioButtonDefaults.colors(
                selectedColor = AppColors2.primary(),
                unselectedColor = AppColors2.radioUnselected()
            )
        )

        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 15.dp),
            style = AppTypography.body().copy(color = AppColors.textPrimary()),
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Lists the discount reasons for the current mode; calcMode 1 reads the percentage reasons and
 * every other value, including 0, reads the amount reasons.
 */
@Composable
fun DiscountReasonView() {
    val viewModel = viewModel<BillViewModel>()
    val calcViewModel = viewModel<CalculatorViewModel>()

    val reasonList = if (calcViewModel.calcMode == 1) {
        viewModel.percentageDiscountReasons()
    } else {
        viewModel.amountDiscountReasons()
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Only the index is passed on; ReasonListItem looks the reason up again from the same
        // mode-dependent list, so both places must pick the list by the same rule.
        items(reasonList.size) { index ->
            ReasonListItem(index)
        }
    }
}

/**
 * One reason cell: it shows the reason text and its discount value, toggles the selection on tap,
 * and for an "other_reason" entry can show a free-text input below the text.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ReasonListItem(
    index: Int
) {
    val viewModel = viewModel<BillViewModel>()
    val bill = viewModel.bill

    val calcViewModel = viewModel<CalculatorViewModel>()

    val reasonList = if (calcViewModel.calcMode == 1) {
        viewModel.percentageDiscountReasons()
    } else {
        viewModel.amountDiscountReasons()
    }

    // selectIndex is the selected position for the current mode, with -1 meaning none; it decides
    // further down whether the other-reason input appears.
    val selectIndex = if (calcViewModel.calcMode == 1) {
        bill.selectReasonPercentageIndex.value
    } else {
        bill.selectReasonAmountIndex.value
    }

    val isSelected = if (calcViewModel.calcMode == 1) {
        bill.selectReasonPercentageIndex.value == index
    } else {
        bill.selectReasonAmountIndex.value == index
    }

    // An index past the end of the list gives a null reason and an empty label rather than an
    // exception.
    val reason = if (reasonList.size > index) reasonList[index] else null
    // With isCustom true the label comes from the string resource id through StringResUtils;
    // otherwise customContent is shown as it is.
    val reasonContent = if (reason != null) {
        if (reason.isCustom) {
            StringResUtils.getStringResource(reason.strResId)
        } else {
            reason.customContent
        }
    } else ""

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = if (isSelected) AppColors2.primary() else AppColors.border(),
                shape = AppShapes.card()
            )
            .background(
                color = if (isSelected) AppColors.selectedBackground() else Color.Transparent,
                shape = AppShapes.card()
            )
            .clickableNoIndication {
                // Tapping an unselected cell selects it and sets the recommendation from its
                // discount; tapping the selected cell clears the reason, the stored text and the
                // index (back to -1) and passes an empty string to onRecommendClick.
                if (!isSelected) {
                    bill.setDiscountReason(reason)
                    // 保存reason原文到临时变量中
                    bill.discountReasonState.value = reasonContent
                    // Only the index of the active mode changes, so the other mode keeps its own
                    // selection.
                    if (calcViewModel.calcMode == 1) {
                        bill.selectReasonPercentageIndex.value = index
                    } else {
                        bill.selectReasonAmountIndex.value = index
                    }
                    // reason is null only when the index is out of range, and then the
                    // recommendation is left unchanged.
                    reason?.let {
                       calcViewModel.onRecommendClick(viewModel, reason.discount)
                    }
                } else {
                    bill.setDiscountReason(null)
                    bill.discountReasonState.value = ""
                    if (calcViewModel.calcMode == 1) {
                        bill.selectReasonPercentageIndex.value = -1
                    } else {
                        bill.selectReasonAmountIndex.value = -1
                    }
                    calcViewModel.onRecommendClick(viewModel, "")
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = reasonContent,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
                color = if (isSelected) AppColors2.primary() else AppColors.textPrimary(),
                style = AppTypography.body()
            )

            // In percentage mode a non-empty discountValue gets "OFF" appended with no space, so a
            // value "10" shows as "10OFF"; in amount mode, or with an empty value, the value is
            // shown alone.
            if (reason != null) {
                var percentage = ""
                if (calcViewModel.calcMode == 1) {
                    if (reason.discountValue.isNotEmpty()) {
                        percentage = "OFF"
                    }
                }

                Text(
                    text = reason.discountValue + percentage,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
                    color = if (isSelected) AppColors2.primary() else AppColors.textPrimary(),
                    style = AppTypography.body()
                )
            }
        }

        // Index 0 is never treated as the other-reason cell, and the size check guards the direct
        // list access below.
        if (index > 0 && index < reasonList.size) {
            val reason = reasonList[index]
            if (reason.customContent == "other_reason") { // is other reason cell
                // display other reason input view
                if (selectIndex == reasonList.size -1) {
                    // LocalSoftwareKeyboardController.current is nullable, hence the safe call in
                    // the Done action.
                    val keyboardController = LocalSoftwareKeyboardController.current
                    // The 44dp top padding places the input under the text row, which has 11dp of
                    // padding above and below, inside the same Box.
                    Row(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 44.dp, end = 16.dp, bottom = 16.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Input is capped at 50 characters, so pasting 53 keeps the first 50;
                        // after each change discountReasonState is rebuilt from
                        // otherDiscountReasonText() so the stored reason follows the typed text.
                        InputTextField(
                            value = bill.discountOtherReason.value,
                            onValueChange = { value ->
                                if (value.length < 50) {
                                    bill.discountOtherReason.value = value
                                } else {
                                    bill.discountOtherReason.value = value.substring(0, 50)
                                }
                                bill.discountReasonState.value = viewModel.otherDiscountReasonText()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(60.dp),
                            placeholder = stringResource(R.string.checkout_enter_other_reason),
                            textStyle = AppTypography.input().copy(color = AppColors2.inputText()),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Sentences,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onAny = {
                                keyboardController?.hide()
                            })
                        )

                        // The clear icon appears only while there is text, and tapping it empties
                        // discountOtherReason.
                        if (bill.discountOtherReason.value.isNotEmpty()) {
                            Image(
                                painter = painterResource(R.drawable.ic_bill_other_reason_cancel),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .size(16.dp)
                                    .clickableNoIndication {
                                        bill.discountOtherReason.value = ""
                                    }
                            )
                        }
                    }
                }
            }
        }

        // Box stacks its children, so the check mark is drawn over the top-right corner of a
        // selected cell, on top of the text row.
        if (isSelected) {
            Image(
                painter = painterResource(R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(20.dp),
            )
        }
    }
}
