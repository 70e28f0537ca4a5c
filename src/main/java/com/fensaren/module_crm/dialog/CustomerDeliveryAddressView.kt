/*
 * Shows a customer's selected delivery address as a tappable card, or an add-address prompt when
 * nothing valid is selected, and runs both the address picker and the add-address flow. Tapping a
 * shown address sets state.isSubmitting, which opens DialogSelectAddress. That dialog clears the
 * flag in onDone and reports the chosen index. A new address comes back through an activity-result
 * launcher and goes to CRMViewModel.addCustomerWithAddress, whose callback replaces the customer
 * in state and moves the selection to index 0. indexState is shared by that callback and the
 * dialog.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import com.fensaren.module_crm.address.AddNewAddressContract

import app.common.ui.ToastManager
import app.customer.state.CustomerScreenState
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.ToastHelper

import kotlinx.coroutines.launch

/**
 * selectedIndex may be null or point past the end of the address list; in both cases the card
 * falls back to the add-address prompt.
 */
@Composable
fun CustomerDeliveryAddressView(
    selectedIndex: Int?,
    state: CustomerScreenState,
    onIndexSelected: (Int) -> Unit = {}
) {
    val viewModel: CRMViewModel = viewModel()
    val coroutineScope = rememberCoroutineScope()
    val customer = state.customer.value
    // getOrNull turns a bad index into null, so selectedIndex 3 with two saved addresses, or a
    // null address list, shows the add prompt instead of throwing.
    val address = selectedIndex?.let { customer.delivery_address?.getOrNull(it) }
    // The name and number are joined by three spaces; with no address the title is the localized
    // add-new-address text.
    val title = if (address != null) "${address.contact_name}   ${address.contact_number}"
    else stringResource(R.string.address_add_new_address)
    // An address without location detail yields an empty string, which hides the detail line
    // further down.
    val location = address?.location?.getLocationDetail() ?: ""

    // remember has no key, so this keeps its first value across recompositions even if
    // selectedIndex changes later; a null selection starts it at 0.
    val indexState = remember { mutableStateOf(selectedIndex ?: 0) }

    // A null result from the add-address screen is ignored, so nothing is saved.
    val launcher =
        rememberLauncherForActivityResult(contract = AddNewAddressContract()) { address ->
            if (address != null) {
                // On success the whole customer is replaced, and point_count is copied from
                // point_info.current_point, using 0 when either is missing and narrowing the Long
                // to Int.
                viewModel.addCustomerWithAddress(
                    customerId = state.customer.value.user_id,
                    dto = address,
                    block = { customer ->
                        state.customer.value = customer
                        state.customer.value.point_count = (customer.point_info?.current_point
                            ?: 0L).toInt()
                        indexState.value = 0
                        if (!state.isSubmitting)
                            onIndexSelected(indexState.value)
                    }
                ) { error -> ToastHelper.showInfoText(error) }
            }
        }

    // A null address list counts as zero, so the limit check passes and the add screen opens.
    val addNewAddress = {
        // A customer can keep at most 10 delivery addresses
        if ((state.customer.value.delivery_address?.size ?: 0) >= 10)
            ToastHelper.showInfoRes(R.string.add_up_to_10)
        else {
            // The steps run in order inside a coroutine tied to this composition: any toast is
            // cancelled, the reset event is emitted, and only then does the add screen open.
            coroutineScope.launch {
                ToastHelper.cancel()
                ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_reset_first_resume"))
                // The new address is pre-filled with the customer's id, name and phone, so the add
                // screen starts with the customer's own contact details.
                launcher.launch(
                    CustomerDeliveryAddress(
                        customer_id = state.customer.value.user_id,
                        contact_name = state.customer.value.name,
                        contact_number = state.customer.value.phone
                    )
                )
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.cardShape())
            .background(if (address == null) AppColors.addAddressBackground() else AppColors.addressBackground())
            .padding(horizontal = 12.dp)
            .clickableNoIndication {
                // Only a card that shows an address opens the picker; the prompt card goes
                // straight to the add flow.
                if (address == null) addNewAddress()
                else
                    state.isSubmitting = true
            },
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The prompt layout is a single row of text and icon; the address layout stacks a title
        // row above an optional location line.
        if (address == null) {
            Text(
                text = title,
                style = AppTypography.addAddressText().copy(color = AppColors.addAddressContent()),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The weighted spacer pushes the edit icon to the far end of the row.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.ic_delivery_edit),
                contentDescription = null,
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .size(24.dp),
                colorFilter = ColorFilter.tint(AppColors.addAddressContent())
            )
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = title,
                        style = AppTypography.addressTitle().copy(color = AppColors.addressContent()),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_delivery_edit),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(AppColors.addressContent())
                    )
                }
                // The location line has no maxLines, so a long address wraps over several lines.
                if (location.isNotEmpty())
                    Text(
                        text = location,
                        style = AppTypography.addressDetail().copy(color = AppColors.addressContent()),
                        overflow = TextOverflow.Ellipsis
                    )
            }
        }
    }

    // While the picker is open, an address added from it updates indexState, and the dialog
    // reports the final choice through onDone.
    if (state.isSubmitting) {
        DialogSelectAddress(
            indexState = indexState,
            state = state,
            addNewLocation = { addNewAddress() },
            onDone = {
                state.isSubmitting = false
                onIndexSelected(it)
            }
        )
    }
}
