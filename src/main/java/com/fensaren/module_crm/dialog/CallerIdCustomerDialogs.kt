/*
 * Both public DialogAddCustomer overloads hand their form and callback to one private form dialog;
 * they differ only in the name of the callback parameter. The dialog is shown while the form's
 * isDefaultAddress flag is true. Cancel, dismiss and a successful save set it to false. The name
 * goes in form.name and the phone number in form.idNumber, while form.phone holds the error text
 * that saveCustomer reports. Saving calls CRMViewModel.saveCustomer with toasts off. Only a
 * non-null customer closes the dialog and reaches the caller.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.customer.state.CustomerFormState
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.ColorErrorText
import theme.AppTypography

/**
 * The caller ID's add-customer form: name and the caller's phone, saved as a new customer through
 * CRMViewModel.saveCustomer; [onCustomerAdded] gets the saved customer. Open while the form's
 * dialog flag (isDefaultAddress) is set.
 */
@Composable
fun DialogAddCustomer(form: CustomerFormState, onCustomerAdded: (CustomerModel) -> Unit) =
    CallerIdCustomerForm(form, onCustomerAdded)

/**
 * The same form for the caller ID's customer; [onCustomerUpdated] gets the saved customer. ([unit]
 * only tells this overload apart from the one above.)
 */
@Composable
fun DialogAddCustomer(form: CustomerFormState, onCustomerUpdated: (CustomerModel) -> Unit, unit: Unit = Unit) =
    CallerIdCustomerForm(form, onCustomerUpdated)

/**
 * The view model comes from viewModel(), so it is the CRMViewModel of the nearest
 * ViewModelStoreOwner.
 */
@Composable
private fun CallerIdCustomerForm(form: CustomerFormState, onSaved: (CustomerModel) -> Unit) {
    val viewModel: CRMViewModel = viewModel()
    val close = { form.isDefaultAddress = false }
    CommonCloseableDialog(
        modifier = Modifier.width(560.dp),
        visible = form.isDefaultAddress,
        onDismissRequest = close,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = stringResource(R.string.customer_add_new),
                style = AppTypography.title().copy(color = AppColors2.textPrimary())
            )
            // Any edit to the name also clears form.phone. That clears both the error text below
            // and the field's error outline, so a stale error does not stay after the user changes
            // the name.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("callerid_customer_name"),
                value = form.name.value,
                onValueChange = {
                    form.name.value = it
                    form.phone.value = ""
                },
                label = { Text(stringResource(R.string.customer_new_name)) },
                isError = form.phone.value.isNotEmpty(),
                singleLine = true,
            )
            if (form.phone.value.isNotEmpty()) {
                // saveCustomer puts the name's error text in the form's phone field.
                Text(text = form.phone.value, style = AppTypography.caption().copy(color = ColorErrorText))
            }
            // The phone number is stored in idNumber because form.phone is taken by the error
            // text.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("callerid_customer_phone"),
                value = form.idNumber.value,
                onValueChange = { form.idNumber.value = it },
                label = { Text(stringResource(R.string.customer_new_phone)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                OutlineButton(Modifier.weight(1f), text = stringResource(R.string.common_cancel)) { close() }
                // If the callback receives null, the dialog stays open with the user's input, so
                // the user can correct the name and save again.
                PrimaryButton(
                    Modifier
                        .weight(1f)
                        .testTag("callerid_customer_save"),
                    text = stringResource(R.string.common_save),
                    onClick = {
                        viewModel.saveCustomer(form, showToast = false) { customer ->
                            if (customer != null) {
                                // The dialog is closed before onSaved runs. The caller's handler
                                // therefore sees the form already hidden.
                                close()
                                onSaved(customer)
                            }
                        }
                    }
                )
            }
        }
    }
}
