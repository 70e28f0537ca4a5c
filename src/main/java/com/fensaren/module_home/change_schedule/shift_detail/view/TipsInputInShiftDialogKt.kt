/*
 * Builds a Jetpack Compose dialog for entering tips from a shift detail screen.
 * TipsInputInShiftDialog shows only while billViewModel reports the dialog as visible. Each time
 * that flag turns true, a LaunchedEffect resets the shared CalculatorViewModel and picks a
 * starting payment method in ShiftTipsListViewModel. TipsContentView then stacks a title, either
 * one bill's summary or a staff summary depending on isBatchMode, the payment method chips, the
 * amount display and the calculator keypad. The display and the keypad share calculatorViewModel,
 * so typed digits appear as they are entered, and the chosen method is kept in
 * shiftTipsListViewModel.paymentMethod.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_home.change_schedule.print.showErrorText
import com.fensaren.data.change_schedule.model.EnterTipsItemModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ui.view.calculatorAmountView
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel
import ext.isTrue
import app.util.AmountFormatter
import app.util.DateFormatter
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.payment.PayChannelFormatter
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Shows the amount typed so far inside a bordered 48dp box. In batch mode only the calculator text
 * appears, centered, with "0" as placeholder. Otherwise the meal number sits at the left and the
 * amount at the right. When nothing is typed, the right side falls back to the entry's stored
 * amount in placeholder color.
 */
@Composable
fun TipsAmountShowView(
    shiftTipsListViewModel: ShiftTipsListViewModel,
    calculatorViewModel: CalculatorViewModel,
) {
    val currentTips = shiftTipsListViewModel.currentEnterTipsItem
    // Only a non-empty meal_number gets a prefix: "12" becomes "#12". Any other value leaves an
    // empty string, so the left text is blank.
    val showablePrefix = if (currentTips.item.meal_number?.isNotEmpty().isTrue()) {
        "#" + currentTips.item.meal_number
    } else {
        ""
    }

    // The calculator's current input text. The display uses it in preference to the stored amount
    // whenever it is non-empty.
    val amountPrefix = calculatorViewModel.baseModel.showText.value

    val calculatorText = if (amountPrefix.isEmpty()) {
        ""
    } else {
        amountPrefix
    }


    // Stored amounts of zero or less are shown as a literal "0" instead of being passed to the
    // formatter. A positive value such as 1500 goes through AmountFormatter.formatAmount.
    val headText = if (currentTips.amount > 0L) {
        AmountFormatter.formatAmount(currentTips.amount)
    } else {
        "0"
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .border(
                width = 1.dp,
                color = AppColors2.inputBorder(),
                shape = AppShapes.containerShape()
            ),
        contentAlignment = if (shiftTipsListViewModel.isBatchMode) Alignment.Center else Alignment.CenterStart
    ) {
        if (shiftTipsListViewModel.isBatchMode) {
            Text(
                modifier = Modifier,
                text = calculatorText.ifEmpty { "0" },
                color = if (calculatorText.isNotEmpty()) AppColors2.textPrimary() else AppColors2.textPlaceholder(),
                style = AppTypography.title()
            )
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    modifier = Modifier,
                    text = showablePrefix,
                    color = AppColors2.textPrimary(),
                    style = AppTypography.title()
                )

                // The weighted spacer takes all free width, which pushes the amount text against
                // the right padding.
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                )

                // If the user has typed nothing, the formatted stored amount (headText) shows in
                // placeholder color. It switches to primary color once calculator text exists.
                Text(
                    modifier = Modifier,
                    text = calculatorText.ifEmpty { headText },
                    color = if (calculatorText.isNotEmpty()) AppColors2.textPrimary() else AppColors2.textPlaceholder(),
                    style = AppTypography.title()
                )
            }
        }

    }
}

/**
 * Summarizes a single tips entry. An optional centered bill number line comes first, then a row
 * with the amount at the left and the checkout time at the right, each with an icon.
 */
@Composable
fun TipsContentEnterTipsView(
    enterTips: EnterTipsItemModel
) {

    Column(
        verticalArrangement = Arrangement.spacedBy(
            space = 4.dp
        ),
        horizontalAlignment = Alignment.Start
    ) {
        // A null or blank bill_no hides the whole line, so the label never appears without a
        // number.
        if (!enterTips.item.bill_no.isNullOrBlank()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = StringResUtils.getStringResource(R.string.bill_number_bill_no) + " " + enterTips.item.bill_no,
                    style = AppTypography.caption().copy(color = AppColors2.textSecondary())
                )
            }
        }



        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_tips_amount),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                // A null amount is shown as a formatted 0 rather than being hidden.
                Text(
                    text = AmountFormatter.formatPrice(
                        enterTips.item.amount ?: 0L
                    ),
                    style = AppTypography.caption().copy(color = AppColors2.textPrimary())
                )
            }
            Spacer(
                modifier = Modifier
                    .weight(1f)
            )
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_tips_time),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                // A null checkout_time is passed to the formatter as 0L. The pattern follows the
                // device clock setting: with the 12-hour pattern, 14:30 appears as "02:30 PM", and
                // with the 24-hour pattern it appears as "14:30".
                Text(
                    text = DateFormatter.format(
                        enterTips.item.checkout_time ?: 0L,
                        if (DateFormatter.is12HourFormat()) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm"
                    ),
                    style = AppTypography.caption().copy(color = AppColors2.textPrimary())
                )
            }
        }
    }
}

/**
 * Summarizes the staff member currently selected in batch mode: an icon and the name on the left,
 * and the count of orders still missing tips on the right.
 */
@Composable
fun TipsContentStaffView(
    shiftTipsListViewModel: ShiftTipsListViewModel
) {
    // staffIndex must be a valid index into staffTipsList. List indexing throws
    // IndexOutOfBoundsException when it is not.
    val staffTips = shiftTipsListViewModel.staffTipsList[shiftTipsListViewModel.staffIndex]

    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(
                modifier = Modifier
                    .size(24.dp),
                painter = painterResource(id = com.fensaren.module_home.R.drawable.ic_start_shift_staff_icon),
                contentDescription = null
            )

            // Long names are cut to one line of at most 100dp and end in an ellipsis.
            Text(
                modifier = Modifier.widthIn(max = 100.dp),
                text = staffTips.staffName,
                style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Spacer(
            modifier = Modifier
                .weight(1f)
        )
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The count after this label includes only entries where is_already_edited is false
            // and item.tips is null. For example, three entries where one is edited and one
            // already has tips give "1". The filter runs again on every recomposition.
            Text(
                text = stringResource(R.string.end_not_entered_orders) + ":",
                style = AppTypography.label().copy(color = AppColors2.textSecondary()),
            )

            // Number of orders whose tips have not been entered yet
            Text(
                text = staffTips.enterTipsList.filter { !it.is_already_edited && it.item.tips == null }.size.toString(),
                style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            )
        }
    }
}

/**
 * Lays out the dialog body from top to bottom. The title depends on batch mode, followed by the
 * staff or bill summary, the payment chips, the amount display and the keypad. Fixed spacers
 * separate the parts.
 */
@Composable
fun TipsContentView(
    billViewModel: BillViewModel,
    shiftTipsListViewModel: ShiftTipsListViewModel,
    calculatorViewModel: CalculatorViewModel,
) {

    // Read once per composition. The summary, the display and the keypad's starting amount below
    // all use this same entry.
    val currentTips = shiftTipsListViewModel.currentEnterTipsItem
    Column(
        modifier = Modifier
            .padding(
                start = 0.dp,
                top = 40.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(
                    id = if (shiftTipsListViewModel.isBatchMode) R.string.end_batch_entry else R.string.end_tips_entry
                ),
                style = AppTypography.title()
            )
        }
        Column(
            modifier = Modifier
                .padding(
                    start = 40.dp,
                    top = 4.dp,
                    end = 40.dp,
                    bottom = 40.dp
                )
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Batch mode shows the staff summary. Otherwise the current single entry is
            // summarized.
            if (shiftTipsListViewModel.isBatchMode) {
                TipsContentStaffView(shiftTipsListViewModel)
            } else {
                TipsContentEnterTipsView(
                    enterTips = currentTips
                )
            }
            Spacer(
                modifier = Modifier
                    .size(
                        size = 12.dp
                    )
            )

            TipsPayMethodView(
                shiftTipsListViewModel = shiftTipsListViewModel
            )

            Spacer(
                modifier = Modifier.size(
                    size = 8.dp
                )
            )

            TipsAmountShowView(
                shiftTipsListViewModel = shiftTipsListViewModel,
                calculatorViewModel = calculatorViewModel
            )

            val currentAmount = currentTips.amount

            Spacer(
                modifier = Modifier
                    .size(
                        size = 24.dp
                    )
            )

            // The keypad receives the stored amount as its starting value, with negatives clamped:
            // -100 becomes 0 and 2500 stays 2500.
            calculatorAmountView(
                billViewModel = billViewModel,
                calculatorViewModel = calculatorViewModel,
                currentAmount = if (currentAmount > 0L) {
                    currentAmount
                } else {
                    0L
                }
            )
        }
    }
}

/**
 * Hosts the tips dialog. ShiftTipsListViewModel comes from viewModel(), which returns the instance
 * scoped to the nearest ViewModelStoreOwner, so state set here is shared with other callers under
 * that owner.
 */
@Composable
fun TipsInputInShiftDialog(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
) {
    val shiftTipsListViewModel: ShiftTipsListViewModel = viewModel()

    // Resets the calculator and preselects the payment method whenever the dialog is shown
    LaunchedEffect(key1 = billViewModel.isShowTipsInShiftDialog()) {
        // The effect restarts whenever the visibility flag changes, including when the dialog
        // closes. This check limits the reset to the moment it opens.
        if (billViewModel.isShowTipsInShiftDialog()) {
            // Caps calculator input at 1000000L and sets selectedMode and calcMode to fixed
            // values. It also empties recommendList and clears inPaymentSelect, so nothing from an
            // earlier use of the shared calculator carries over.
            calculatorViewModel.maxAmount = 1000000L
            calculatorViewModel.selectedMode = 2
            calculatorViewModel.calcMode = 0
            calculatorViewModel.recommendList.clear()
            calculatorViewModel.inPaymentSelect = false

            // The starting method is resolved in steps, and each later step overrides the earlier
            // ones. Cash is the default. An entry's own non-blank payment_method wins outright.
            // Otherwise the tips payment_method applies, and then the first channel not in the
            // excluded list replaces it. Example: no entry method, tips method "card", channels
            // [A, B] with A excluded gives B.
            shiftTipsListViewModel.paymentMethod.value = "cash"

            shiftTipsListViewModel.selectedTipsItem.value?.let {
                if (!it.payment_method.isNullOrBlank()) {
                    shiftTipsListViewModel.paymentMethod.value = it.payment_method!!
                } else {
                    val tipsPaymentMethod = it.item.tips?.payment_method
                    if (!tipsPaymentMethod.isNullOrEmpty()) {
                        shiftTipsListViewModel.paymentMethod.value = tipsPaymentMethod
                    }
                    // This block runs after the tips method is set, so a usable third-party
                    // channel always takes precedence over it.
                    if (!it.item.third_party_payment_list.isNullOrEmpty()) {
                        val filterList =
                            it.item.third_party_payment_list?.filter { channel ->
                                !PayChannelFormatter.excludedChannels()
                                    .contains(channel)
                            }

                        // If every channel is excluded, the method stays as set by the earlier
                        // steps.
                        if (!filterList.isNullOrEmpty()) {
                            val payName =
                                filterList.first()
                            shiftTipsListViewModel.paymentMethod.value = payName
                        }
                    }
                }
            }
        }
    }

    if (billViewModel.isShowTipsInShiftDialog()) {
        // Back press and outside taps only clear the visibility flag, while the close icon goes
        // through dismissEnterTipsDialog. usePlatformDefaultWidth is false so that the fixed
        // 400x468dp box sets the dialog size.
        Dialog(
            onDismissRequest = { billViewModel.setShowTipsInShiftDialog(false) },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            ),
        ) {
            Box(
                modifier = Modifier
                    .width(width = 400.dp)
                    .height(height = 468.dp)
                    .clip(shape = AppShapes.containerShape())
                    .background(color = Color.White)
                    .clickableNoIndication {},
                contentAlignment = Alignment.TopEnd
            ) {
                Image(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = 24.dp,
                            end = 24.dp,
                            bottom = 0.dp
                        )
                        .clickableNoIndication {
                            // Closing through the icon hands billViewModel to the list view
                            // model's dismiss logic instead of setting the flag here.
                            shiftTipsListViewModel.dismissEnterTipsDialog(
                                billViewModel = billViewModel
                            )
                        },
                    painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                    contentDescription = null,
                )

                TipsContentView(
                    billViewModel = billViewModel,
                    shiftTipsListViewModel = shiftTipsListViewModel,
                    calculatorViewModel = calculatorViewModel
                )
            }
        }
    }
}

/**
 * Shows one equal-width chip per allowed third-party channel of the selected entry, followed by a
 * cash chip that is always present and always last. Tapping a chip stores its key in
 * paymentMethod, which the display and the dialog effect share.
 */
@Composable
fun TipsPayMethodView(
    shiftTipsListViewModel: ShiftTipsListViewModel,
) {
    Row(
        modifier = Modifier
            .height(
                height = 32.dp
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            space = 8.dp
        ),
        verticalAlignment = Alignment.Top
    ) {
        // When there is no selected entry or it has no channel list, the chain yields null and
        // only the cash chip is drawn. Channels in PayChannelFormatter.excludedChannels() never
        // get a chip.
        shiftTipsListViewModel.selectedTipsItem.value?.item?.third_party_payment_list?.filter {
            !PayChannelFormatter.excludedChannels().contains(
                it
            )
        }
            ?.toList()
            ?.forEach { paymentMethodItem ->
                TipsTypeItemView(
                    modifier = Modifier.weight(1f),
                    type = PayChannelFormatter.getChannelName(
                        source = paymentMethodItem
                    ),
                    isSelected = shiftTipsListViewModel.paymentMethod.value == paymentMethodItem
                ) {
                    // The toast naming the new method appears only when the selection actually
                    // changes. Tapping the chip that is already selected just writes the same
                    // value again.
                    if (shiftTipsListViewModel.paymentMethod.value != paymentMethodItem) {
                        ToastHelper.showErrorText(
                            message = StringUtils.getString(
                                R.string.tips_switch_payment_method,
                                PayChannelFormatter.getChannelName(
                                    paymentMethodItem
                                )
                            )
                        )
                    }
                    shiftTipsListViewModel.paymentMethod.value = paymentMethodItem
                }
            }

        // Cash is keyed by the literal "cash", the same value the dialog effect uses as its
        // default, so the chip shows as selected right after opening when no other method applies.
        val cashTipsStr = stringResource(id = R.string.tips_cash_tips)
        TipsTypeItemView(
            modifier = Modifier.weight(1f),
            type = cashTipsStr,
            isSelected = shiftTipsListViewModel.paymentMethod.value == "cash"
        ) {
            if (shiftTipsListViewModel.paymentMethod.value != "cash") {
                ToastHelper.showErrorText(
                    message = StringUtils.getString(
                        R.string.tips_switch_payment_method,
                        cashTipsStr
                    )
                )
            }
            shiftTipsListViewModel.paymentMethod.value = "cash"
        }
    }
}

/**
 * Draws one payment method chip. Selection colors the border and the label with the primary color
 * and adds a check icon in the top-end corner. The whole chip is clickable without a ripple.
 */
@Composable
fun TipsTypeItemView(
    modifier: Modifier,
    type: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .border(
                width = 1.dp,
                color = if (isSelected) AppColors2.primary() else AppColors2.borderDefault(),
                shape = AppShapes.itemShape()
            )
            .clickableNoIndication { onClick.invoke() },
        contentAlignment = Alignment.TopStart
    ) {
        // The label is centered on its own, while the selection icon is pinned separately to the
        // top-end corner.
        Text(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(
                    start = 16.dp,
                    end = 16.dp
                ),
            text = type,
            style = AppTypography.button().copy(
                color = if (isSelected) AppColors2.primary() else AppColors2.textRegular()
            )
        )

        if (isSelected) {
            Image(
                modifier = Modifier
                    .size(
                        20.dp
                    )
                    .align(Alignment.TopEnd),
                painter = painterResource(id = R.drawable.ic_common_text_selected),
                contentDescription = null
            )
        }

    }
}
