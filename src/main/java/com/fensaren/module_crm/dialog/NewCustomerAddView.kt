/*
 * Builds a Compose bar that picks a customer for the CRM screens. It shows the chosen customer's
 * name or a placeholder, and, depending on flags, a delete icon, scan and card-read triggers, or a
 * reload button. Tapping the bar marks the shared list state as refreshing, and that list state is
 * also handed to dialogShowCustomerList. The reload button copies the customer into a remembered
 * TopUpState and marks it confirmed, and that state goes to DialogReloadCustomer. Both scan paths
 * open NfcScanNavigator with an event key chosen from the tab index.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.customer.state.CustomerScreenState
import app.customer.state.TopUpState

import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R

import nfc.navigation.NfcScanNavigator

/**
 * The card-read trigger: a tinted 16dp icon with a caption, where the whole row is the tap target
 * and forwards to onClick.
 */
@Composable
fun NewCustomerAddReadView(onClick: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier.clickableNoIndication {
            onClick.invoke()
        }
    ) {
        Image(
            painter = painterResource(R.drawable.ic_card_reader_icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AppColors2.tint())
        )
        Text(
            text = stringResource(R.string.card_read),
            style = AppTypography.caption().copy(
                color = AppColors2.tint(),
            )
        )
    }
}

/**
 * The scan trigger, with the same layout and tint as the read trigger so the two match when shown
 * side by side.
 */
@Composable
fun NewCustomerAddScanView(onClick: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier.clickableNoIndication {
            onClick.invoke()
        }
    ) {
        Image(
            painter = painterResource(R.drawable.customer_scan),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AppColors2.tint())
        )
        Text(
            text = stringResource(R.string.common_scan),
            style = AppTypography.caption().copy(
                color = AppColors2.tint(),
            )
        )
    }
}

/**
 * visible = false hides everything, and null defers to state.showDialog. readOnly blocks the
 * refresh tap and the delete icon, and it also allows the reload button even without onReload.
 */
@Composable
fun NewCustomerAddView(
    modifier: Modifier = Modifier,
    state: CustomerScreenState,
    readOnly: Boolean = false,
    showScan: Boolean = false,
    showRead: Boolean = false,
    visible: Boolean? = null,
    onReload: (() -> Unit)? = null
) {
    val customer = state.customer.value
    val vm: CRMViewModel = viewModel()
    // remember has no keys, so the TopUpState is built from the first composition's customer.
    // Later customers reach it only through the reload button's assignment.
    val topUpState = remember { TopUpState(customer) }
    // These returns come after remember, so the TopUpState survives hidden frames. A hidden bar
    // also composes neither dialog at the end.
    if (visible == false) return
    // Without an explicit visibility the state's dialog flag decides whether anything is shown
    if (visible == null) {
        // The view model receives the screen state on each composition where visibility is not
        // forced, even when the dialog flag then hides the bar.
        vm.setFilterState(state)
        if (!state.showDialog.value) {
            return
        }
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted row takes all the width the reload button leaves free, so the name
        // ellipsizes instead of pushing the button out.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(shape = AppShapes.medium())
                .background(AppColors.surface())
                .padding(PaddingValues(horizontal = 16.dp))
                .clickableNoIndication {
                    // In read-only mode the tap does nothing. Otherwise it sets refreshing on the
                    // same list state that the customer list dialog below receives.
                    if (!readOnly) {
                        state.listState.setRefreshing(true)
                    }
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.customer_icon_black),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
                // An empty name means no customer is chosen, so the add-customer placeholder is
                // shown instead.
                Text(
                    text = if (customer.name.isEmpty()) stringResource(R.string.seat_order_add_customer) else customer.name,
                    style = AppTypography.body().copy(color = AppColors.textPrimary()),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Spacer(modifier = Modifier)
            // The trailing slot shows a delete icon when a customer is set, unless readOnly. With
            // no customer it shows scan and read triggers or a plain arrow.
            if (customer.name.isNotEmpty()) {
                if (!readOnly) Image(
                    painter = painterResource(R.drawable.customer_tag_delete_black),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickableNoIndication {
                            vm.deleteCustomer()
                        }
                )
            } else {
                // For example, showScan true with showRead false gives only the scan trigger. With
                // both true you get scan, a 12dp divider, then read. With neither, the arrow is
                // shown.
                if (showScan || showRead) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        if (showScan) NewCustomerAddScanView {
                            // Tab index 1 selects the first event key, and every other index
                            // selects the second. This is the same choice as in the dialog
                            // callback at the end.
                            val eventKey = if (state.tabIndex == 1) {
                                "crm_event_choose_customer"
                            } else {
                                "crm_event_choose_customer_2"
                            }
                            NfcScanNavigator.openNfcScan(eventKey)
                        }
                        if (showScan && showRead) {
                            CommonVerticalDivider(
                                modifier = Modifier.height(12.dp),
                                color = AppColors2.divider()
                            )
                        }
                        if (showRead) NewCustomerAddReadView {
                            vm.startScan()
                        }
                    }
                } else {
                    Image(
                        painter = painterResource(R.drawable.ic_switch_pin_dark_arrow),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }
        // For example, readOnly true, onReload null and name "A" show the button. The same case
        // with an empty name hides it. Clicking only updates topUpState, and the dialog does the
        // rest.
        if ((onReload != null || readOnly) && state.customer.value.name.isNotEmpty()) PrimaryButton(
            modifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(R.string.reload_reload),
            size = ButtonSize.Large,
            onClick = {
                topUpState.customer.value = customer
                topUpState.setConfirmed(true)
            }
        )
    }
    // This dialog is composed whenever the bar is visible. Its callback opens the NFC scan with
    // the same tab-based key as the scan trigger.
    dialogShowCustomerList(state.listState) {
        val eventKey = if (state.tabIndex == 1) {
            "crm_event_choose_customer"
        } else {
            "crm_event_choose_customer_2"
        }
        NfcScanNavigator.openNfcScan(eventKey)
    }
    // When onReload is null the callback does nothing, so a read-only bar without onReload still
    // shows the dialog but reports nothing back.
    DialogReloadCustomer(topUpState) { onReload?.invoke() }
}
