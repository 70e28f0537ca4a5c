/*
 * Shows a dialog that lists a customer's delivery addresses as radio rows and lets the user pick
 * one, add a new one or edit an existing one. DialogSelectAddress reads the customer from
 * CustomerScreenState and draws one DialogSelectAddressItem per address. Tapping a row stores its
 * position in the caller-owned selectIndex state, and Confirm hands that index to onConfirm.
 * Tapping a row's arrow opens the address editor through AddNewAddressContract. The editor's
 * result is sent to CRMViewModel to delete or update the address, and the customer it returns
 * replaces state.customer, which redraws the list.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.CommonRadioButton
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import com.fensaren.module_crm.address.AddNewAddressContract
import app.common.ui.ToastManager
import kotlinx.coroutines.launch
import app.customer.state.CustomerScreenState
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import util.NavigationHelper

/**
 * A one-line link made of an icon and a label; a tap anywhere on the row, with no ripple, calls
 * addNewAddress.
 */
@Composable
fun AddNewAddressView(
    addNewAddress: () -> Unit
) {
    Row (
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .clickableNoIndication {
                addNewAddress.invoke()
            }
    ){
        Image(
            painter = painterResource(id = R.drawable.ic_tips_enter),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = stringResource(R.string.address_add_new_address),
            color = AppColors2.actionText(),
            style = AppTypography.body(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * selectIndex is owned by the caller and holds a position in customer.delivery_address. The dialog
 * is visible while state.isSubmitting is true, and the caller decides what addNewAddress and
 * onConfirm do with the chosen index.
 */
@Composable
fun DialogSelectAddress(
    selectIndex: MutableState<Int>,
    state: CustomerScreenState,
    addNewAddress: () -> Unit = {},
    onConfirm: (Int) -> Unit = {},
) {
    val viewModel = viewModel<CRMViewModel>()
    // Read from state on each recomposition, so assigning a new customer to state.customer redraws
    // the list and the add link.
    val customer = state.customer.value
    // Result of the edit screen: a null result, or a customer without user_id, leads to no call at
    // all.
    val updateNewAddressLauncher = rememberLauncherForActivityResult(
        contract = AddNewAddressContract()
    ) { resultAddress ->
        if (resultAddress != null) {
            if (customer.user_id != null) {
                // Deletion needs both the delete flag and an address id; any other non-null result
                // is treated as an edited address to save.
                if (resultAddress.deleteDeliveryAddress == true && resultAddress.id != null) {
                    viewModel.deleteDeliveryAddress(customer.user_id!!, listOf(resultAddress.id!!)) {
                        // The selection is reset because deletion shifts positions: with three
                        // addresses and index 2 selected, deleting one leaves two, so index 2
                        // would point past the end. It becomes 0 even when the list is now empty.
                        selectIndex.value = 0
                        state.customer.value = it
                        // point_count is derived from point_info.current_point, falling back to 0
                        // when either is null. Long.toInt keeps only the low 32 bits of larger
                        // values.
                        state.customer.value.point_count = (it.point_info?.current_point ?: 0L).toInt()
                    }
                } else {
                    // On update the selection index is left unchanged, and the returned customer
                    // and its point count replace the current ones as in the delete branch.
                    viewModel.updateDeliveryAddress(customer.user_id!!, resultAddress) {
                        state.customer.value = it
                        state.customer.value.point_count = (it.point_info?.current_point ?: 0L).toInt()
                    }
                }
            }
        }
    }
    // Coroutine scope for the edit click, because the event emit below is a suspend call that must
    // finish before the editor is launched.
    val scope = rememberCoroutineScope()

    // Fixed 600dp width, with height held between 432dp and 472dp. Dismissing clears isSubmitting,
    // which hides the dialog.
    CommonCloseableDialog(
        modifier = Modifier
            .width(600.dp)
            .heightIn(432.dp, 472.dp),
        showDialog = state.isSubmitting,
        onDismissRequest = {
            state.isSubmitting = false
        },
        showCloseButton = true,
    ) {
        // Three vertical parts: a 72dp title bar, a content box that takes the remaining height
        // through weight(1f), and an 88dp action bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title
            Row(
                modifier = Modifier
                    .padding(start = 24.dp)
                    .padding(end = 70.dp)
                    .height(72.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(R.string.address_delivery_address),
                    modifier = Modifier,
                    style = AppTypography.title().copy(color = AppColors2.titleText()),
                    textAlign = TextAlign.Start
                )
                // Takes the free width of the title row so the title stays at the start.
                Spacer(Modifier.weight(1f))
            }
            CommonDivider(color = AppColors2.divider())
            // Main Content
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // A null or empty address list shows the empty-state view instead of the list.
                if (!customer.delivery_address.isNullOrEmpty()) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White),
                        contentPadding = PaddingValues(24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The !! is covered by the isNullOrEmpty check above. Each item gets its
                        // list position, which is the value stored in selectIndex.
                        itemsIndexed(customer.delivery_address!!) { index, address ->
                            DialogSelectAddressItem(
                                selectIndex.value,
                                index,
                                address,
                                onItemClick = {
                                    selectIndex.value = index
                                },
                                onEditClick = {
                                    scope.launch {
                                        // These steps run in order inside the coroutine:
                                        // beforeNavigate, then the event emit, which suspends, and
                                        // only then the launch of the editor with this address.
                                        NavigationHelper.beforeNavigate()
                                        ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_reset_first_resume"))
                                        updateNewAddressLauncher.launch(address)
                                    }
                                })
                        }
                    }
                } else {
                    EmptyView(
                        title = stringResource(R.string.common_no_data_yet),
                        icon = R.drawable.ic_empty_normal
                    )
                }
            }

            // Bottom actions
            Row(
                modifier = Modifier
                    .padding(start = 24.dp)
                    .padding(end = 24.dp)
                    .height(88.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                Spacer(Modifier.weight(1f))
                // The add link is shown only for a customer with a user_id, the same condition the
                // edit-result handler requires.
                if (state.customer.value.user_id != null) {
                    AddNewAddressView(addNewAddress)
                }
                // Passes the raw index; mapping it to an address is left to onConfirm.
                PrimaryButton(
                    modifier = Modifier
                        .width(140.dp)
                        .height(40.dp),
                    text = stringResource(R.string.common_confirm),
                    onClick = {
                        onConfirm(selectIndex.value)
                    }
                )
            }
        }
    }
}

/**
 * One address row. It is drawn as selected when selectedIndex equals index, so at most one row per
 * list looks selected. A tap on the row calls onItemClick, and a tap on the arrow area calls
 * onEditClick.
 */
@Composable
fun DialogSelectAddressItem(selectedIndex: Int, index: Int, address: CustomerDeliveryAddress, onItemClick: () -> Unit = {}, onEditClick: () -> Unit = {}) {
    Row(
        modifier = Modifier
            .clickableNoIndication(onClick = {
                onItemClick()
            }),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onClick is null, so the radio button only shows the state; taps are handled by the row's
        // clickable.
        CommonRadioButton(
            selected = selectedIndex == index,
            onClick = null,
            modifier = Modifier
                .weight(1f)
                .size(24.dp),
            colors = RadioButtonDefaults.colors(
                selectedColor = AppColors2.selected(),
                unselectedColor = AppColors2.divider()
            )
        )
        // Fixed 516x82dp card holding the text column and the edit arrow; long text is cut by
        // maxLines and ellipsis rather than growing the card.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .width(516.dp)
                .height(82.dp)
                .background(AppColors2.cardBackground())
                .border(1.dp, AppColors2.cardBorder(), AppShapes.card())
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PaddingValues(start = 12.dp)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // A null name or phone number is shown as empty text, so the row layout
                        // keeps its shape.
                        Text(
                            text = address.contact_name ?: "",
                            style = AppTypography.subtitle().copy(color = AppColors2.primaryText()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Text(
                            text = address.contact_number ?: "",
                            style = AppTypography.body().copy(color = AppColors2.primaryText()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    // The location line appears only when both location and its detail text are
                    // non-null, and it is limited to two lines.
                    address.location?.getLocationDetail()?.let {
                        Text(
                            text = it,
                            style = AppTypography.caption().copy(color = AppColors2.secondaryText()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                // A 40dp-wide, full-height touch target for editing, so the user does not have to
                // hit the 16dp icon exactly.
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(40.dp)
                        .clickableNoIndication {
                            onEditClick()
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_arrow_right_black),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}
