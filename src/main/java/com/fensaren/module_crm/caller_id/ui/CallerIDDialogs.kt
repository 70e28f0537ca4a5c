/*
 * Four caller ID dialogs share one CallerIDViewModel, read through viewModel() and so scoped to
 * the nearest ViewModelStoreOwner, plus the global flags and history list in CallerIdState. The
 * history list and the phone search each clear their own CallerIdState flag and then call
 * showCustomerDetail with a phone number. The detail dialog is shown while the view model's
 * customer-detail flag is set. Its create-order button passes the customer to selectCustomer. The
 * order-type dialog is composed after the detail dialog and appears once the view model's
 * order-type flag is set and selectedCustomer holds a customer. Its two buttons hand that customer
 * to the take-away or delivery handler.
 */
package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.callerid.CallerIdState
import app.common.util.MoneyFormatter
import app.customer.state.CustomerFormState
import com.fensaren.export_db.entity.CallerIDEntity
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import theme.AppColors2
import theme.AppTypography

/** A caller card's name: the customer's name stored with the call. */
internal val CallerIDEntity.name: String
    get() = user_name

/** Whether a caller ID customer form is open (the form's dialog flag). */
internal val CustomerFormState.isVisible: Boolean
    get() = isDefaultAddress

/**
 * The caller's customer: name, phone, points of contact and past orders, with "create order",
 * which asks for the order type (take-away or delivery) and opens the order page for the customer.
 * Shown while the caller ID view model's customer detail is open.
 */
@Composable
fun CallerIDCustomerDetailDialog() {
    // The other dialogs in this file get the same instance only when they share this owner; a
    // different owner would hold separate flags and customer state.
    val viewModel: CallerIDViewModel = viewModel()
    CommonCloseableDialog(
        modifier = Modifier.width(560.dp),
        visible = viewModel.getShowCustomerDetail(),
        onDismissRequest = { viewModel.setShowCustomerDetail(false) },
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .testTag("callerid_customer_detail"),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = stringResource(R.string.callerid_customer_info),
                style = AppTypography.title().copy(color = AppColors2.textPrimary())
            )
            // The customer is read before the load state is checked, so Loading wins. If an
            // earlier customer is still held when a new lookup starts, the spinner shows instead
            // of that stale customer.
            val customer = viewModel.customerDetail.value
            // The branches are tried in order: Loading shows a spinner. Any other load state with
            // no customer shows the unknown text. Otherwise the customer's details and orders are
            // shown.
            if (viewModel.customerDetailLoadState.value == LoadState.Loading) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            } else if (customer == null) {
                // This covers every finished lookup that left customerDetail null, whatever the
                // non-Loading state is.
                Text(
                    text = stringResource(R.string.callerid_unknown),
                    style = AppTypography.body().copy(color = AppColors2.textSecondary())
                )
            } else {
                Text(text = customer.name, style = AppTypography.title().copy(color = AppColors2.textPrimary()))
                // A customer with no phone gets an empty line rather than a missing row, which
                // keeps the layout the same.
                Text(text = customer.phone ?: "", style = AppTypography.body().copy(color = AppColors2.textPrimary()))
                // The 240dp height cap makes a long order history scroll inside the dialog instead
                // of pushing the create-order button out of view.
                LazyColumn(Modifier.heightIn(max = 240.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The row passes its position, not the order itself, so selectCustomerOrder
                    // relies on customerOrders keeping the same order between composition and the
                    // tap.
                    itemsIndexed(viewModel.customerOrders) { index, order ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickableNoIndication { viewModel.selectCustomerOrder(index) },
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // A null order id shows as an empty string, and the amount still shows
                            // on the right.
                            Text(text = order.order_id ?: "", style = AppTypography.body().copy(color = AppColors2.textPrimary()))
                            Text(
                                text = MoneyFormatter.formatMoney(order.total_amount),
                                style = AppTypography.body().copy(color = AppColors2.textSecondary())
                            )
                        }
                    }
                }
                // The click captures the non-null customer from this composition, so the button
                // never passes null to selectCustomer.
                PrimaryButton(
                    Modifier
                        .fillMaxWidth()
                        .testTag("callerid_create_order"),
                    text = stringResource(R.string.callerid_create_order),
                    size = ButtonSize.Medium,
                    onClick = { viewModel.selectCustomer(customer) }
                )
            }
        }
    }
    // This sits outside CommonCloseableDialog, so it is composed even while the detail dialog is
    // hidden. Its own visible check decides whether it appears.
    CallerIDOrderTypeDialog()
}

/** Take-away or delivery for the chosen caller; either opens the order page for the customer. */
@Composable
fun CallerIDOrderTypeDialog() {
    val viewModel: CallerIDViewModel = viewModel()
    // The customer is read once per composition. Visibility needs both the flag and a non-null
    // customer, so with the flag set but no customer nothing is shown.
    val customer = viewModel.selectedCustomer.value
    CommonCloseableDialog(
        modifier = Modifier.width(480.dp),
        visible = viewModel.getShowOrderTypeDialog() && customer != null,
        onDismissRequest = { viewModel.setShowOrderTypeDialog(false) },
    ) {
        Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(
                text = stringResource(R.string.callerid_order_type),
                style = AppTypography.title().copy(color = AppColors2.textPrimary())
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons take weight(1f), which splits the row evenly. The customer?.let
                // calls do nothing if the customer is null.
                OutlineButton(
                    Modifier
                        .weight(1f)
                        .testTag("callerid_order_takeaway"),
                    text = stringResource(R.string.order_type_takeaway),
                    size = ButtonSize.Medium,
                ) { customer?.let { viewModel.selectOrderTypeTakeaway(it) } }
                PrimaryButton(
                    Modifier
                        .weight(1f)
                        .testTag("callerid_order_delivery"),
                    text = stringResource(R.string.order_type_delivery),
                    size = ButtonSize.Medium,
                    onClick = { customer?.let { viewModel.selectOrderTypeDelivery(it) } }
                )
            }
        }
    }
}

/** The call history (newest first); a row opens that caller's customer. */
@Composable
fun CallerIDListDialog() {
    // Only showCustomerDetail comes from the view model here; the dialog's visibility and rows
    // come from the global CallerIdState.
    val viewModel: CallerIDViewModel = viewModel()
    CommonCloseableDialog(
        modifier = Modifier.width(560.dp),
        visible = CallerIdState.showHistoryDialog.value,
        onDismissRequest = { CallerIdState.showHistoryDialog.value = false },
    ) {
        Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = stringResource(R.string.callerid_history),
                style = AppTypography.title().copy(color = AppColors2.textPrimary())
            )
            LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The index is used only to build each row's test tag, for example
                // callerid_history_0 for the first row.
                itemsIndexed(CallerIdState.historyCallerIds) { index, entity ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .testTag("callerid_history_$index")
                            .clickableNoIndication {
                                // The history dialog is closed before the lookup starts, so it
                                // does not stay open behind the customer detail dialog.
                                CallerIdState.showHistoryDialog.value = false
                                viewModel.showCustomerDetail(entity.phone)
                            },
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // An entry stored with an empty user_name shows the unknown label instead
                        // of a blank name.
                        Text(
                            text = entity.name.ifEmpty { stringResource(R.string.callerid_unknown) },
                            style = AppTypography.body().copy(color = AppColors2.textPrimary())
                        )
                        Text(text = entity.phone, style = AppTypography.body().copy(color = AppColors2.textSecondary()))
                    }
                }
            }
        }
    }
}

/** Look a customer up by phone (the search form's phone field) and show them. */
@Composable
fun CallerIDSearchDialog() {
    val viewModel: CallerIDViewModel = viewModel()
    // The typed phone number is kept in the form's idNumber state rather than in local composable
    // state.
    val form = viewModel.phoneSearchState
    // Dismissing and confirming both clear the same CallerIdState flag through this one lambda.
    val close = { CallerIdState.showSearchDialog.value = false }
    CommonCloseableDialog(
        modifier = Modifier.width(480.dp),
        visible = CallerIdState.showSearchDialog.value,
        onDismissRequest = close,
    ) {
        Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(
                text = stringResource(R.string.callerid_search),
                style = AppTypography.title().copy(color = AppColors2.textPrimary())
            )
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("callerid_search_phone"),
                value = form.idNumber.value,
                onValueChange = { form.idNumber.value = it.filter { c -> c.isDigit() } },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            // The button is disabled until at least one digit is entered, so an empty lookup never
            // starts. On confirm the dialog closes first, and then the lookup runs, in the same
            // order as a history tap.
            PrimaryButton(
                Modifier.fillMaxWidth(),
                text = stringResource(R.string.common_confirm),
                size = ButtonSize.Medium,
                enabled = form.idNumber.value.isNotEmpty(),
                onClick = {
                    close()
                    viewModel.showCustomerDetail(form.idNumber.value)
                }
            )
        }
    }
}
