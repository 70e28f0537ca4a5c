/*
 * Draws the settings block for one print rule: a delivery copy counter, a POS copy counter, a
 * remove-dish receipt counter, a product-scope row, a notes switch and an optional notes row.
 * KitchenReceiptSettingItemView is the entry point: it adds a rule header, then places
 * DeliveryOrderItemView and PosOrderItemView one after the other. The counters and the switch are
 * MutableState values owned by the caller, so every tap writes straight back to the caller's
 * state. Each stepper changes its value by one only while the value stays within 0..5. The header
 * and PosOrderItemView get SettingDetailViewModel through viewModel(), which returns the same
 * instance for the same ViewModelStoreOwner, so index refers to the same receipts() list in both.
 */
package printer.ipinput

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.SwitchButton
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppTypography

/**
 * A single labelled stepper row bound to count. If the caller passes a value outside 0..5, say 7,
 * the increase icon shows as disabled and only decrease works, stepping 7 to 6 and then to 5.
 */
@Composable
fun DeliveryOrderItemView(name: String, count: MutableState<Int>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {
            // The weight lets the label take the width left over by the fixed-size icons and
            // counter, which pushes the stepper to the end of the row.
            Text(
                text = name,
                modifier = Modifier
                    .weight(1f)
                    .width(200.dp),
                style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textPrimary()
                )
            )
            // The drawable switches to the disabled icon at 0. Showing that icon does not block
            // taps, so the click handler repeats the same check.
            Image(
                painter = painterResource(
                    id = if (count.value > 0) R.drawable.ic_common_symbol_decrease else R.drawable.ic_common_symbol_decrease_unable
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // At 0 a tap does nothing, so the count never goes below zero. At 3 a tap
                        // gives 2.
                        if (count.value > 0) {
                            count.value -= 1
                        }
                    }
            )
            Box(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Reading count.value here subscribes this composable, so the number redraws
                // whenever either icon changes the state.
                Text(
                    text = "${(count.value)}",
                    color = AppColors2.textPrimary(),
                    style = AppTypography.labelStyle()
                )
            }
            // Upper bound of 5. At 5 the disabled increase icon is shown.
            Image(
                painter = painterResource(
                    id = if (count.value < 5) R.drawable.ic_common_symbol_increase else R.drawable.ic_common_symbol_increase_unable
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // At 4 a tap gives 5. At 5 the tap is ignored, so the counter stays within
                        // 0..5 starting from any in-range value.
                        if (count.value < 5) {
                            count.value += 1
                        }
                    }
            )
        }
    }
}

/**
 * Lays out one print rule at position index: an optional header, the delivery stepper and the POS
 * section. It emits these without its own container, so they stack in whatever layout the caller
 * provides.
 */
@Composable
fun KitchenReceiptSettingItemView(
    index: Int,
    posOrderCount: MutableState<Int>,
    removeDishReceiptQuantity: MutableState<Int>,
    deliveryCount: MutableState<Int>,
    switchValue: MutableState<Boolean> = mutableStateOf(false),
    listSize: MutableState<Int>
) {
    // This resolves to the same SettingDetailViewModel instance that PosOrderItemView uses under
    // the same owner, so both read and change one receipts() list.
    val settingViewModel = viewModel<SettingDetailViewModel>()
    // The header and its delete link appear only when listSize is above 1, so a lone rule cannot
    // be deleted from here.
    if (listSize.value > 1) {
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // index is zero-based, so the first rule's title ends in 1 and the third rule's title
            // ends in 3.
            Text(
                text = "${stringResource(id = R.string.print_print_rules)} ${index + 1}",
                modifier = Modifier.weight(1f),
                style = AppTypography.titleStyle().copy(
                    color = AppColors2.textPrimary()
                ),
            )
            Text(
                text = stringResource(id = R.string.print_delete),
                modifier = Modifier.clickableNoIndication {
                    // Removes the entry at index directly from the list returned by receipts().
                    // Every rule after it moves down one position, so its index changes on the
                    // next layout.
                    settingViewModel.receipts().removeAt(index)
                },
                style = AppTypography.labelStyle().copy(
                    color = AppColors2.danger()
                ),
            )
        }
    }
    // The delivery counter only writes to deliveryCount. Nothing here reads the view model for it.
    DeliveryOrderItemView(
        name = stringResource(id = R.string.print_preparation_receipt_delivery),
        count = deliveryCount
    )
    // index, the two counters and the switch pass through unchanged. PosOrderItemView uses index
    // to find the matching entry in receipts().
    PosOrderItemView(
        index = index,
        count = posOrderCount,
        removeDishReceiptQuantity = removeDishReceiptQuantity,
        switchValue = switchValue
    )
}

/**
 * Renders the POS counter, the remove-dish counter, the product-scope row, the notes switch with
 * its optional notes row, and a closing divider for the rule at index. While it renders,
 * receipts() must hold an entry at index, because the product-scope label looks it up with a plain
 * get.
 */
@Composable
fun PosOrderItemView(
    index: Int,
    count: MutableState<Int>,
    removeDishReceiptQuantity: MutableState<Int>,
    switchValue: MutableState<Boolean>
) {
    val settingViewModel = viewModel<SettingDetailViewModel>()
    // Product-scope editing goes through this view model. The settings view model only records
    // which receipt is selected.
    val productSettingViewModel = viewModel<PrinterProductSettingViewModel>()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {
            Text(
                text = stringResource(id = R.string.print_preparation_receipt_pos),
                modifier = Modifier.weight(1f),
                style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textPrimary()
                )
            )
            // Same clamping as the delivery stepper: the disabled drawable at 0, and the click
            // guard below keeps the value at or above 0.
            Image(
                painter = painterResource(id = if (count.value > 0) R.drawable.ic_common_symbol_decrease else R.drawable.ic_common_symbol_decrease_unable),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        if (count.value > 0) {
                            count.value -= 1
                        }
                    }
            )
            Box(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "${(count.value)}",
                    color = AppColors2.textPrimary(),
                    style = AppTypography.labelStyle()
                )
            }
            // At 5 the disabled increase icon is shown. The click guard below stops the count from
            // going past 5.
            Image(
                painter = painterResource(
                    id = if (count.value < 5) R.drawable.ic_common_symbol_increase else R.drawable.ic_common_symbol_increase_unable
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        if (count.value < 5) {
                            count.value += 1
                        }
                    }
            )
        }
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {
            Text(
                text = stringResource(id = R.string.print_remove_dishes_receipt),
                modifier = Modifier.weight(1f),
                style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textPrimary()
                )
            )
            // The remove-dish counter follows the same 0..5 rules but uses its own state, so it
            // changes independently of the POS count.
            Image(
                painter = painterResource(
                    id = if (removeDishReceiptQuantity.value > 0) R.drawable.ic_common_symbol_decrease else R.drawable.ic_common_symbol_decrease_unable
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // At 0 this tap is ignored, so the remove-dish count never goes negative.
                        if (removeDishReceiptQuantity.value > 0) {
                            removeDishReceiptQuantity.value -= 1
                        }
                    }
            )
            Box(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "${removeDishReceiptQuantity.value}",
                    color = AppColors2.textPrimary(),
                    style = AppTypography.labelStyle()
                )
            }
            Image(
                painter = painterResource(
                    id = if (removeDishReceiptQuantity.value < 5) R.drawable.ic_common_symbol_increase else R.drawable.ic_common_symbol_increase_unable
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        // At 4 a tap gives 5. At 5 the tap is ignored.
                        if (removeDishReceiptQuantity.value < 5) {
                            removeDishReceiptQuantity.value += 1
                        }
                    }
            )
        }
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A small round primary-colour dot drawn as a bullet in front of the label. The same
            // bullet marks the notes rows below.
            Box(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(6.dp)
                    .background(AppColors2.primary(), shape = CircleShape)
            )
            Text(
                text = stringResource(id = R.string.print_which_products_to_print),
                style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textPrimary()
                )
            )
            // The label comes from the isAllProduct state of receipts()[index], which subscribes
            // this text to that flag. When the flag changes, the label switches between all
            // products and only some products.
            Text(
                text = if (settingViewModel.receipts()[index].isAllProduct.value) {
                    stringResource(id = R.string.print_all_products)
                } else {
                    stringResource(id = R.string.print_only_some_products)
                },
                modifier = Modifier
                    .weight(1f)
                    .clickableNoIndication {
                        // Only open the product settings when the receipt still exists at this index
                        (if (index < settingViewModel.receipts().size) settingViewModel.receipts()[index] else null)?.let {
                            // The order matters here: first the index is marked as selected in the
                            // settings view model, then the receipt object and its
                            // printProductScope go to the product view model. The guard above
                            // means none of this runs if the entry at index is gone.
                            settingViewModel.selectReceiptAt(index)
                            productSettingViewModel.openReceipt(it)
                            productSettingViewModel.initScope(it.printProductScope)
                        }
                    },
                textAlign = TextAlign.End,
                style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textPrimary()
                )
            )
            // The arrow is decorative and has no click handler. Only the label text responds to
            // taps.
            Image(
                painter = painterResource(id = R.drawable.ic_arrow_right_black),
                contentDescription = null
            )
        }
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(6.dp)
                        .background(AppColors2.primary(), shape = CircleShape)
                )
                Text(
                    text = stringResource(id = R.string.print_show_notes_on_receipt),
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                // A tap sets the help dialog flag to true. This composable never sets it back to
                // false.
                Image(
                    painter = painterResource(id = R.drawable.ic_common_doubt),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .clickableNoIndication {
                            settingViewModel.helpDialogState().value = true
                        }
                )
            }
            // SwitchButton receives the MutableState itself, so toggling writes switchValue and
            // recomposes the notes row condition below.
            SwitchButton(
                checked = switchValue
            )
        }
        // Turning the switch off only hides the notes row. This code does not clear noteString.
        if (switchValue.value) {
            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .clickableNoIndication {
                        // The selection is recorded before the editor flag is raised, so anything
                        // reacting to the flag already finds the selected index.
                        settingViewModel.selectNoteReceipt(index)
                        settingViewModel.noteEditorState().value = true
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(6.dp)
                        .background(AppColors2.primary(), shape = CircleShape)
                )
                Text(
                    text = stringResource(id = R.string.common_notes),
                    modifier = Modifier.weight(1f),
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                // getOrNull with a fallback of "" shows empty text instead of failing when no
                // entry exists at index. With a 170dp cap, one line and an ellipsis, a long note
                // is cut off with a trailing ellipsis.
                Text(
                    text = settingViewModel.receipts().getOrNull(index)?.noteString?.value ?: "",
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .sizeIn(maxWidth = 170.dp),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = AppTypography.noteStyle().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                // Like the arrow above, this icon only marks the row as tappable. The whole row
                // handles the click.
                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_right_black),
                    contentDescription = null
                )
            }
        }
        // The divider closes each rule's block, so several rules stacked together are kept
        // visually apart.
        CommonDivider(
            modifier = Modifier
                .padding(top = 16.dp, bottom = 2.dp)
                .fillMaxWidth()
                .height(1.dp)
        )
    }
}
