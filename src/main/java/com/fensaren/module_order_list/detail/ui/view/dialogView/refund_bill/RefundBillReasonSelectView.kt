/*
 * Runs the reason-selection step of a bill refund in a dialog that a tap outside cannot close. The
 * user picks one preset reason or types a custom one, and may tick the return-inventory option.
 * The chosen reason is stored as an index in the operation view model's error-code state. Preset
 * indices come from getRefundReasonIds, and the index equal to that list's size stands for the
 * free-text reason. The order detail view model decides whether the inventory option appears and
 * holds its toggle, while the caller owns currentStep, which the back action steps down by one.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.refundAmountTotal
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.ClickableSheet
import com.fensaren.module_common.ui.view.InputTextField
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import util.orFalse

/**
 * Draws one step of a multi-step flow and never moves currentStep forward itself. Confirm stays
 * disabled while the error code is null. On confirm it first calls checkPermissionOrderRefund with
 * the summed refund amount, then setRefundSuccessVisible(false).
 */
@Composable
fun RefundBillReasonSelectView(
    currentStep:MutableState<Int>
){
    // Both view models come from viewModel(), so their state is shared with other composables
    // under the same owner and survives recomposition of this dialog.
    val vm: OrderOperationViewModel = viewModel()
    val detailVm: OrderDetailViewModel = viewModel()
    // Context is captured here because the confirm handler later passes it to the permission
    // check.
    val context = LocalContext.current
    // Resource ids of the preset reasons. A reason's list position is the value stored in the
    // error code, so reordering this list changes which reason a stored index means.
    val errorReasonRes = vm.getRefundReasonIds()

    // A single requester is passed to the other-reason item, so that focus inside its input can
    // scroll that item into view.
    val inputPositionRequester = remember { BringIntoViewRequester() }
    // The close icon and dismiss both call setRefundSuccessVisible(false). The built-in buttons
    // are turned off, and the bottom content supplies the back and confirm actions instead.
    NewCommonDialog(
        isVisible = true,
        title = stringResource(R.string.bill_number_refund),
        showCloseIcon = true,
        onDismiss = {
            vm.setRefundSuccessVisible(false)
        },
        onCancel = {
            vm.setRefundSuccessVisible(false)
        },
        buttonArrangement = NewButtonArrangement.None,
        dialogProperties = DialogProperties(dismissOnClickOutside = false),
        middleContent = {
            Column(
                modifier = Modifier.height(448.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // In the header row, the title takes the remaining width through weight, which
                // pushes the optional inventory check to the end.
                Row(
                    modifier = Modifier.height(60.dp).padding(horizontal = 20.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = stringResource(R.string.bill_number_select_a_reason),
                        textAlign = TextAlign.Start,
                        style = AppTypography.title().copy(color = Color.White)
                    )
                    //有关联库存并且不是只退金额显示	勾选“退回库存”
                    if(detailVm.isInventoryLinked() && vm.getRefundType()!="amount"){
                        Row(
                            modifier = Modifier.clickableNoIndication {
                                // Flips the inventory toggle. A null value counts as unticked, so
                                // the first tap sets it to true.
                                detailVm.setupSelectRefundInventory(!detailVm.getInventoryItemsToggle().value.orFalse())
                            },
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            // When ticked, the selected icon is drawn untinted. When unticked, the
                            // unselected icon is tinted with the secondary text colour.
                            Image(
                                painter = painterResource(
                                    if(detailVm.getInventoryItemsToggle().value.orFalse()){
                                        R.drawable.ic_print_checkout_selected
                                    }else{
                                        R.drawable.ic_print_checkout_unselected
                                    }
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                colorFilter = if (detailVm.getInventoryItemsToggle().value.orFalse()) null else ColorFilter.tint(AppColors.secondaryText())
                            )

                            Text(
                                text=stringResource(R.string.bill_number_return_inventory),
                                style = AppTypography.label().copy(color = AppColors.secondaryText())
                            )
                        }
                    }
                }


                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ){
                    // Each preset reason becomes one sheet, and tapping a sheet stores its index.
                    // Because only one index is stored, at most one preset or the other-reason
                    // item is highlighted at a time.
                    for (index in errorReasonRes.indices){
                        // Compares against a nullable value, so while nothing has been chosen
                        // (null) no preset sheet is selected.
                        val isSelected = (vm.getErrorCode().value==index)
                        ClickableSheet(
                            modifier = Modifier.fillMaxWidth().height(60.dp),
                            isSelected = isSelected,
                            onClick = {
                                vm.getErrorCode().value = index
                            }
                        ){
                            Row(
                                modifier = Modifier.fillMaxHeight().padding(horizontal = 20.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                                ){
                                // The label colour follows the same isSelected check that
                                // highlights the sheet.
                                Text(
                                    text=stringResource(errorReasonRes[index]),
                                    style = AppTypography.body().copy(color = if(isSelected){
                                        AppColors.selectedText()
                                    }else{
                                        AppColors.unselectedText()
                                    })
                                )
                            }
                        }
                    }


                    // The other-reason item uses index errorReasonRes.size, one past the last
                    // preset. With 4 presets, indices 0 to 3 select presets and 4 opens the text
                    // input. Typed text is capped before it reaches setRefundReason: a
                    // 60-character entry keeps its first 50 characters, while 50 or fewer pass
                    // through unchanged.
                    RefundSelectItemWithInput(
                        label = stringResource(R.string.order_refund_other_reason),
                        showInput = (vm.getErrorCode().value!=null && vm.getErrorCode().value == errorReasonRes.size),
                        inputValue = if((vm.getErrorCode().value!=null && vm.getErrorCode().value == errorReasonRes.size)){ vm.getBillId() }else{ "" },
                        requester = inputPositionRequester,
                        onValueChange = {
                            val truncated = if (it.length > 50) it.substring(0, 50) else it
                            vm.setRefundReason(truncated)
                        },
                        onClick = {
                            vm.getErrorCode().value = errorReasonRes.size
                        }
                    )
                }

            }
        },
        bottomContent = {
            RefundAmountField(
                onBack = {
                   currentStep.value--
                },
                onConfirm = {
                    vm.checkPermissionOrderRefund(context,vm.getRefundTransactions().refundAmountTotal(),detailVm)
                    vm.setRefundSuccessVisible(false)
                },
                isConfirmEnabled = (vm.getErrorCode().value != null)
            )
        }
    )
}

/**
 * Draws a sheet holding a label and, while showInput is true, a text field with a length counter.
 * Selection styling follows showInput. Tapping the sheet only calls onClick, which leaves it to
 * the caller to store the matching index.
 */
@Composable
private fun RefundSelectItemWithInput(
    label:String,
    showInput:Boolean,
    inputValue:String,
    requester: BringIntoViewRequester,
    onValueChange: (String) -> Unit,
    onClick:()->Unit
){
    // This scope is tied to the item's composition, so a pending scroll request is cancelled if
    // the item leaves the screen.
    val scope = rememberCoroutineScope()
    //每个项的点击事件（包括点击后再次展示Input的事件）
    ClickableSheet(
        modifier = Modifier.fillMaxWidth().bringIntoViewRequester(requester).onFocusEvent { state->
                if (state.isFocused) {
                    // Fires when the sheet or a child, such as the text field, gains focus. Losing
                    // focus starts nothing.
                    scope.launch {
                        // Waits 300 ms after focus before asking for the scroll, so the request
                        // runs against the layout as it stands after that pause rather than
                        // immediately.
                        delay(300)
                        // Asks the enclosing scrollable containers to bring the whole sheet into
                        // view, including the label, not just the text field.
                        requester.bringIntoView()
                    }
                }
            },
        isSelected = showInput,
        onClick = onClick
    ){
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //描述文本区域
                Text(text = label,
                    modifier = Modifier.padding(start = 20.dp, top = 20.dp, bottom = if(showInput){
                        // While the input is shown, the label drops its bottom padding because the
                        // field below adds its own 10 dp top padding.
                        0.dp
                    }else{
                        20.dp
                    }),
                    style = AppTypography.body().copy(color = if(showInput){
                        AppColors.selectedText()
                    }else{
                        AppColors.unselectedText()
                    })
                )


                // The field is composed only while this item is selected, so it leaves the
                // composition as soon as a preset is picked. Its counter shows inputValue's length
                // against 50, matching the cap in the caller's change handler; for example, 12
                // characters reads 12/50.
                if(showInput){
                    //输入
                    InputTextField(
                        value = inputValue,
                        onValueChange = onValueChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(72.dp)
                            .padding(start = 20.dp, top = 10.dp, end = 8.dp, bottom = 8.dp),
                        //显示内容
                        placeholder = stringResource(R.string.enter_other_reason),
                        inputTextStyle = AppTypography.body().copy(color = AppColors.secondaryText()),
                        hint = AppTypography.body().copy(color = AppColors2.hintText()),
                        containerSpace = {
                            //输入框空间
                            Box(
                                modifier = Modifier,
                                contentAlignment = Alignment.TopStart,
                                ){
                                //底部计数器
                                Text(
                                    modifier = Modifier.align(Alignment.BottomEnd),
                                    text = inputValue.length.toString() + "/50",
                                    style = AppTypography.small().copy(color = AppColors.secondaryText())
                                )
                            }
                        }
                    )
                }
            }
    }
}
