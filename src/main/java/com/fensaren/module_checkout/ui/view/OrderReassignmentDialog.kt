/*
 * Shows a modal dialog that lets the user choose who an order belongs to: either the employee
 * already recorded on the order or the currently signed-in user. The selection is held as a single
 * id string, and each option is highlighted by comparing that id with its own source. Confirming
 * passes the chosen id to the shared BillViewModel and hides the dialog. Dismissing instead hides
 * the dialog and records a cancellation flag.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.ClickableSheet
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import app.shift.ShopSettingsStore
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.ui.button.CommonButton

@Composable
fun OrderReassignmentDialog() {
    // The view model comes from the nearest ViewModelStoreOwner, so this is the same BillViewModel
    // instance that other composables under that owner use. That shared instance supplies the
    // order and receives the result.
    val viewModel = viewModel<BillViewModel>()
    // Starts empty, so nothing is selected and Confirm does nothing until a sheet is tapped.
    // Because it is remembered rather than saved, the choice is lost whenever the dialog leaves
    // composition.
    val selectId = remember { mutableStateOf("") }
    // Highlighting comes from comparing ids rather than from tracking which sheet was tapped. If
    // the order's employee is the current user, both flags become true and both sheets highlight
    // together.
    val showDefaults = selectId.value == ShopSettingsStore.instance.currentUser.value?.userId
    // If the order or its employeeId is null, this is false, because an empty selection never
    // equals null.
    val showCurrent = selectId.value == viewModel.orderDetail()?.employeeId

    // The platform properties turn off back-press and outside-tap dismissal. The separate
    // dismissOnClickOutside flag is handed to NewCommonDialog to handle in its own way.
    NewCommonDialog(
        showMask = true,
        title = stringResource(R.string.order_reassignment),
        contentPaddingHorizontal = 40,
        contentPaddingVertical = 0,
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        dismissOnClickOutside = true,
        onDismiss = {
            viewModel.setReassignmentDialogVisible(false)
            viewModel.setReassignmentCancelled(true)
        }
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(20.dp))

            Text(
                text = stringResource(R.string.order_reassignment_tips),
                style = AppTypography.tipText().copy(color = Color.White),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Both sheets use weight(1f), so they split the row width equally after the 20dp gap.
            Row(
                modifier = Modifier
                    .height(68.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ClickableSheet.Sheet(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    isSelected = showCurrent,
                    onClick = {
                        selectId.value = viewModel.orderDetail()?.employeeId ?: ""
                    }
                ) {
                    Row(
                        Modifier
                            .fillMaxHeight()
                            .padding(horizontal = 20.dp),
                        Arrangement.Center,
                        Alignment.CenterVertically,
                    ) {
                        // Shows an empty label when there is no order or no employee name, while
                        // the sheet stays tappable.
                        Text(
                            text = viewModel.orderDetail()?.employeeName ?: "",
                            modifier = Modifier.fillMaxWidth(),
                            style = AppTypography
                                .optionText()
                                .copy(
                                    color = if (showCurrent) AppColors.primary() else AppColors.textSecondary()
                                ),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                ClickableSheet.Sheet(
                    isSelected = showDefaults,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    onClick = {
                        selectId.value =
                            ShopSettingsStore.instance.currentUser.value?.userId ?: ""
                    },
                ) {
                    Row(
                        Modifier
                            .fillMaxHeight()
                            .padding(horizontal = 20.dp),
                        Arrangement.Center,
                        Alignment.CenterVertically,
                    ) {
                        // The label reads nickname while selection uses userId, so the two can
                        // come from different fields of the same user.
                        Text(
                            text = ShopSettingsStore.instance.currentUser.value?.nickname ?: "",
                            modifier = Modifier.fillMaxWidth(),
                            style = AppTypography
                                .optionText()
                                .copy(
                                    color = if (showDefaults) AppColors.primary() else AppColors.textSecondary()
                                ),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(40.dp))

            CommonButton(
                color = AppColors.primary(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .clip(AppShapes.buttonShape()),
                text = stringResource(R.string.common_confirm),
                style = AppTypography
                    .buttonText()
                    .copy(
                        color = AppColors.onPrimary()
                    ),
                onClick = {
                    // Only reassign once an employee has been selected
                    if (selectId.value.isNotEmpty()) {
                        // The reassignment is requested before the dialog is hidden, so the chosen
                        // id is handed over while this composable is still active.
                        viewModel.reassignOrder(selectId.value)
                        viewModel.setReassignmentDialogVisible(false)
                    }
                }
            )

            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}
