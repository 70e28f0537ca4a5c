/*
 * Shows incoming caller entries from CallerIDStore as a column of cards pinned to the top-right
 * corner, with a clear-all button laid over the first card. Each card's buttons pass the entity or
 * its phone to CallerIDViewModel, which owns the detail and add/edit customer dialog states. Those
 * dialogs are composed below the card list whether or not any entries exist. The add dialog, on
 * success, removes the caller entry whose phone the view model kept in pendingPhone.
 */
package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import com.fensaren.module_crm.dialog.DialogAddCustomer

import components.ImageButton
import store.CallerIDStore
import theme.CardShape
import theme.DeleteButtonBackground
import theme.PhoneTextStyle
import theme.SmallShape
import theme.TextHint
import theme.TextPrimary
import theme.TitleTextStyle

/**
 * The whole UI is driven by CallerIDStore.entities and the view model's dialog state. It takes no
 * parameters and returns nothing, so it must be placed where a full-screen overlay is wanted.
 */
@Composable
fun CallerIDShowDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so dialog state
    // and pendingPhone survive recomposition.
    val viewModel: CallerIDViewModel = viewModel()
    // graphicsLayer takes shadowElevation in pixels, so 4.dp is converted with the current
    // density; at density 2.0 this gives 8px.
    val shadowElevationPx = with(LocalDensity.current) { 4.dp.toPx() }

    // With no entries, neither the cards nor the clear button are drawn, but the dialogs further
    // down are still composed.
    if (CallerIDStore.entities.isNotEmpty()) {
        // contentAlignment TopEnd applies to both children, so the list and the clear button share
        // the same top-right anchor.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
            LazyColumn(
                modifier = Modifier.width(356.dp),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // One card is built per entity, in the store's list order.
                items(CallerIDStore.entities) { entity ->
                    Column(
                        modifier = Modifier
                            .graphicsLayer(
                                shadowElevation = shadowElevationPx,
                                shape = CardShape,
                                clip = true
                            )
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .background(Color.White, CardShape)
                            .align(Alignment.TopEnd)
                            .padding(24.dp)
                            // consumes clicks on the card so they don't reach what lies below
                            .clickableNoIndication { },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            modifier = Modifier.height(24.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_callerid_icon),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp)
                            )
                            // A name is shown only when both fields are non-empty. An entity with
                            // a name but an empty user_id still shows the unknown label in hint
                            // colour.
                            if (entity.name.isNotEmpty() && entity.user_id.isNotEmpty()) {
                                Text(
                                    text = entity.name,
                                    style = TitleTextStyle.copy(color = TextPrimary)
                                )
                            } else {
                                Text(
                                    text = stringResource(R.string.callerid_unknown),
                                    style = TitleTextStyle.copy(color = TextHint)
                                )
                            }
                        }
                        Spacer(modifier = Modifier.size(16.dp))
                        Text(
                            text = entity.phone,
                            style = PhoneTextStyle.copy(color = TextPrimary)
                        )
                        Spacer(modifier = Modifier.size(24.dp))
                        // Both buttons use weight(1f), so they split the card's inner width
                        // equally.
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            OutlineButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.call_waiter_handle_later),
                                size = ButtonSize.Medium,
                                isLoading = false
                            ) {
                                viewModel.handleLater(entity)
                            }
                            // The label here and the click branch below both test user_id, so
                            // "details" always leads to showCustomerDetail and "new customer"
                            // always leads to addNewCustomer.
                            val detailText = if (entity.user_id.isNotEmpty()) {
                                stringResource(R.string.callerid_details)
                            } else {
                                stringResource(R.string.callerid_new_customer)
                            }
                            PrimaryButton(
                                modifier = Modifier.weight(1f),
                                text = detailText,
                                size = ButtonSize.Medium,
                                isLoading = false
                            ) {
                                if (entity.user_id.isNotEmpty()) {
                                    viewModel.showCustomerDetail(entity.phone)
                                } else {
                                    viewModel.addNewCustomer(entity.phone)
                                }
                            }
                        }
                    }
                }
            }
            if (CallerIDStore.entities.isNotEmpty()) {
                // The list adds 16dp of content padding. With 26dp top and end padding, the button
                // sits 10dp inside the first card's top-right corner.
                Row(modifier = Modifier.padding(PaddingValues(top = 26.dp, end = 26.dp))) {
                    ImageButton(
                        DeleteButtonBackground,
                        Modifier
                            .height(32.dp)
                            .width(44.dp)
                            .clip(SmallShape),
                        painter = painterResource(R.drawable.ic_delete)
                    ) {
                        // This is a single action for all entries, unlike handleLater, which
                        // receives one entity.
                        viewModel.clearCallerIds()
                    }
                }
            }
        }
    }

    // This is composed on every pass. Whether it shows depends on state it reads itself, not on
    // the caller entries.
    CallerIDCustomerDetailDialog()

    // The add dialog is composed only while its state reports visible.
    if (viewModel.addCustomerDialog.isVisible) {
        DialogAddCustomer(
            viewModel.addCustomerDialog,
            onCustomerAdded = {
                if (viewModel.pendingPhone.isNotEmpty()) {
                    // The entry is removed before pendingPhone is reset, because the reset erases
                    // the phone used for the lookup. An empty pendingPhone skips both steps and
                    // only forwards the new customer.
                    viewModel.removeCallerId(viewModel.pendingPhone)
                    viewModel.pendingPhone = ""
                }
                viewModel.onCustomerAdded(it)
            }
        )
    }

    // The edit dialog writes the updated customer into customerDetail, so views reading that value
    // receive the edited record.
    if (viewModel.editCustomerDialog.isVisible) {
        DialogAddCustomer(
            viewModel.editCustomerDialog,
            onCustomerUpdated = {
                viewModel.customerDetail.value = it
            }
        )
    }
}
