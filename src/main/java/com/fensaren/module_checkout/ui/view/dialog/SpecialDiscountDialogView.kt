/*
 * Draws a Compose dialog for choosing a dish-level special discount on the current bill.
 * SpecialDiscountDialog reads its visibility flag and the discount list from BillViewModel. It
 * shows EmptyView when the list is empty and otherwise a LazyColumn of SpecialDiscountItem rows.
 * Tapping an available row applies that discount to the bill's dish list through
 * SpecialDiscountViewModel and then records it as the selected discount in BillViewModel. Both the
 * close icon and the confirm button hide the dialog and then refresh the bill. Since viewModel()
 * without a key returns the same instance for the nearest ViewModelStoreOwner, the dialog and each
 * row read the same BillViewModel.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.updateBalanceAvailability
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_common.ext.clickableNoIndication
import app.util.FlavorUtil
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils

/**
 * Placeholder for when no discount settings exist; it fills whatever space its parent gives it and
 * centres an image over a hint line.
 */
@Composable
fun EmptyView() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_empty_normal),
            contentDescription = null,
            modifier = Modifier
                .width(160.dp)
                .height(124.dp),
        )
        Text(
            text = stringResource(id = R.string.bill_no_dish_discount_available),
            modifier = Modifier.padding(
                top = 12.dp,
            ),
            style = AppTypography.hintText().copy(
                color = AppColors2.hintTextColor(),
            ),
        )
    }
}

/**
 * Emits nothing at all while the bill view model's dish-discount flag is false, so callers can
 * place it unconditionally over other content.
 */
@Composable
fun SpecialDiscountDialog() {
    val billViewModel: BillViewModel = viewModel()
    val viewModel: SpecialDiscountViewModel = viewModel()
    if (billViewModel.isDishDiscountDialogVisible()) {
        // The empty click handler makes the scrim take taps, so they do not reach the screen
        // behind it and do not close the dialog; only the close icon and the confirm button hide
        // it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.scrimColor())
                .clickableNoIndication { },
            contentAlignment = Alignment.Center
        ) {
            // The card is a fixed 520dp wide and at most 600dp tall; wrapContentHeight lets it
            // shrink below that cap when there are only a few rows.
            Box(modifier = Modifier
                .width(520.dp)
                .heightIn(max = 600.dp)
                .wrapContentHeight()
                .clip(AppShapes.dialogShape())
                .background(AppColors.dialogBackground()),
                contentAlignment = Alignment.Center) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(72.dp)
                            .background(AppColors.headerBackground())
                            .padding(horizontal = 20.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Alignment.Center places this single-line title in the middle of the 72dp
                        // header; TextAlign.Left only affects how lines sit inside the text's own
                        // bounds.
                        Text(
                            text = StringResUtils.getStringResource(R.string.dis_dish_discount),
                            modifier = Modifier.align(alignment = Alignment.Center),
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Left,
                        )
                        Image(
                            painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.CenterEnd)
                                .clickableNoIndication {
                                    // The close icon runs the same two steps as the confirm
                                    // button: it clears the visibility flag first and then
                                    // refreshes the bill with the resolved country code.
                                    billViewModel.setDishDiscountDialogVisible(false)
                                    billViewModel.refreshBill(FlavorUtil.resolveCountryCode())
                                },
                        )
                    }

                    // The settings list is fetched here and fetched again for the LazyColumn
                    // items, so both calls must return the same list for the empty check to match
                    // what is drawn.
                    if (billViewModel.getSpecialDiscountSettings().isEmpty()) {
                        // weight(1f) gives the empty view the height left over between the header
                        // and the footer, within the card's 600dp cap.
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            EmptyView()
                        }
                    } else {
                        LazyColumn(
                            modifier = Modifier
                                .padding(
                                    start = 20.dp, top = 12.dp, end = 20.dp, bottom = 0.dp
                                )
                                .width(520.dp)
                                .weight(1f)
                        ) {
                            // Only the type "special_discount_amount" is shown as a money
                            // deduction with a leading minus. Every other type is shown as a
                            // percentage, so a value of 15 reads "15% OFF".
                            items(billViewModel.getSpecialDiscountSettings()) { discount ->
                                val discountText = if (discount.type == "special_discount_amount") {
                                    "-${MoneyFormatter.formatMoney(discount.value.toLong())}"
                                } else {
                                    "${discount.value}% OFF"
                                }

                                // The selection state is matched on name alone, so two settings
                                // that share a name both show as selected once either one is
                                // applied. index is left at -1, and the click lambda ignores it.
                                // On a tap, the discount is applied to the dish list before it is
                                // stored as the selected discount.
                                SpecialDiscountItem(
                                    modifier = Modifier,
                                    itemName = discount.name,
                                    trailingText = discountText,
                                    height = 65.dp,
                                    // selected when any unpaid dish already carries this discount
                                    selected = billViewModel.getCurrentBill().dishList.any { it.special_discount.value?.name == discount.name },
                                    onClick = {
                                        viewModel.applyDiscount(discount, billViewModel.getCurrentBill().dishList)
                                        billViewModel.getSelectedSpecialDiscount().value = discount
                                    }
                                )
                            }

                        }
                    }

                    // The footer is 100dp tall with 40dp of bottom padding, which leaves exactly
                    // 60dp for the confirm button that fills it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp)
                            .padding(start = 40.dp, end = 40.dp, bottom = 40.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .height(60.dp)
                                .clip(AppShapes.buttonShape())
                                .background(AppColors.buttonBackground())
                                .clickWithEffect {
                                    billViewModel.setDishDiscountDialogVisible(false)
                                    billViewModel.refreshBill(FlavorUtil.resolveCountryCode())
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(id = R.string.common_confirm),
                                style = AppTypography.buttonText().copy(
                                    color = AppColors2.buttonTextColor(),
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one selectable discount row made of a radio button, a name truncated to one line and
 * optional trailing text. Its availability comes from updateBalanceAvailability and controls
 * whether taps are passed on and which colours are used.
 */
@Composable
fun SpecialDiscountItem(
    modifier: Modifier,
    itemName: String,
    trailingText: String = "",
    padding: Dp = 8.dp,
    description: String? = "",
    icon: Painter? = null,
    height: Dp = 0.dp,
    index: Int = -1,
    balanceEnabled: Boolean = true,
    backgroundColor: Color = AppColors2.disabledBackground(),
    textColor: Color = AppColors2.disabledText(),
    showDivider: Boolean = true,
    selected: Boolean = false,
    onClick: (clickIndex: Int) -> Unit
) {
    val billViewModel: BillViewModel = viewModel()
    // The result is worked out again on each recomposition from itemName and balanceEnabled. It
    // decides whether clicks are forwarded, whether the radio button is enabled and which colours
    // the background and text use.
    val isAvailable = updateBalanceAvailability(billViewModel, itemName, balanceEnabled)

    // A fixed height is applied only when the height is above zero; with the default 0dp, the row
    // takes its height from fillMaxSize and its parent. An available row has a transparent
    // background, while an unavailable one is painted with backgroundColor.
    Row(
        modifier = modifier
            .then(if (height > 0.dp) Modifier.height(height) else Modifier)
            .fillMaxSize()
            .clip(AppShapes.itemShape())
            .background(if (isAvailable) Color.Transparent else backgroundColor)
            .clickableNoIndication {
                // Tapping the row itself is checked here, because the disabled radio button only
                // blocks taps that land on the button.
                if (isAvailable) {
                    onClick(index)
                }
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // These three boxes each fill the row and hold just one child chain, so the inner Row
        // alone sets the visible layout.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopEnd
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        RadioButton(
                            selected = selected,
                            onClick = {
                                if (isAvailable) {
                                    // This repeats the availability check even though enabled
                                    // already turns the button off, so the forwarding rule is the
                                    // same as for a tap on the row.
                                    onClick(index)
                                }
                            },
                            enabled = isAvailable,
                            colors = RadioButtonDefaults.colors(
                                selectedColor = AppColors2.primary(),
                                unselectedColor = AppColors.radioUnselected(),
                                disabledColor = textColor
                            )
                        )
                        Text(
                            text = itemName,
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 0.dp),
                            color = when {
                                // Selection is checked before availability, so a selected row that
                                // is unavailable still shows its name in the primary colour.
                                selected -> AppColors2.primary()
                                isAvailable -> AppColors.itemText()
                                else -> textColor
                            },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = AppTypography.itemText(),
                        )
                        // A blank trailing text, including the default empty string, leaves out
                        // this Text entirely instead of drawing an empty label.
                        if (trailingText.isNotBlank()) {
                            Text(
                                text = trailingText,
                                color = if (isAvailable) AppColors.trailingText() else textColor,
                                textAlign = TextAlign.End,
                                style = AppTypography.itemText(),
                            )
                        }
                    }
                }
            }
        }
    }
}
