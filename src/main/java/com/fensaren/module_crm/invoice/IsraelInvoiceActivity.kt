/*
 * Runs an invoice-entry screen as an activity: it reads an InvoiceRequestModel from its intent,
 * hands it to IsraelInvoiceViewModel and shows either a loading indicator or the form, depending
 * on the view model's load state. The form lets the cashier pick a regular or corporate type, then
 * shows the matching customer fields, which are bound to MutableStates from viewModel.formState.
 * Confirm builds a create model through the view model and submits it. A successful submit sets
 * RESULT_OK with an InvoiceResultModel(true) extra and finishes; Cancel finishes without setting a
 * result.
 */
package com.fensaren.module_crm.invoice

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonInputItemView
import com.fensaren.module_common.ui.view.LoadingIndicators
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.ui.AddressStateOption
import com.google.accompanist.insets.ProvideWindowInsets
import dagger.hilt.android.AndroidEntryPoint
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Israeli invoice (Green Invoice) for a checkout: the cashier picks a regular (personal) or
 * corporate invoice and enters the customer; the invoice is created by the backend. Opened by
 * InvoiceResultContract with the "invoice_request" extra; returns "invoice_result".
 */
@AndroidEntryPoint
class IsraelInvoiceActivity : Hilt_IsraelInvoiceActivity() {

    /**
     * The view model is scoped to this activity, so it survives configuration changes together
     * with its form and load state.
     */
    val viewModel: IsraelInvoiceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With decor fitting turned off, the content draws edge to edge, and ProvideWindowInsets
        // below makes the insets available to the composables.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setExitAnimClose()
        setContent {
            ProvideWindowInsets {
                // While loading, only the indicator is shown, so the form cannot be submitted
                // again in the meantime.
                when (viewModel.loadState.value) {
                    LoadState.Loading -> LoadingIndicators()
                    else -> IsraelInvoiceForm(
                        viewModel = viewModel,
                        onCancel = { finish() },
                        onSuccess = {
                            setResult(Activity.RESULT_OK, Intent().putExtra("invoice_result", InvoiceResultModel(true)))
                            finish()
                        },
                    )
                }
            }
        }
        // This is called after setContent; the content reads loadState and recomposes once
        // initData changes it.
        loadInvoiceRequest()
    }

    fun loadInvoiceRequest() {
        // From API 33 the typed getSerializableExtra is used. Older versions use the deprecated
        // call with a safe cast, so an extra of another type becomes null, and initData then
        // receives null.
        val invoiceRequest =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getSerializableExtra("invoice_request", InvoiceRequestModel::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent?.getSerializableExtra("invoice_request") as? InvoiceRequestModel
            }
        viewModel.initData(invoiceRequest)
    }
}

/**
 * A field of fixed width 360dp. When an error state is given, editing the value clears it, and an
 * empty error string means no error is shown.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun IsraelInvoiceField(label: String, value: MutableState<String>, error: MutableState<String>? = null,
                               keyboardType: KeyboardType = KeyboardType.Text) {
    val requester = remember { BringIntoViewRequester() }
    Column(modifier = Modifier.width(360.dp)) {
        CommonInputItemView(
            keyboardType = keyboardType,
            value = value.value,
            onValueChange = {
                value.value = it
                error?.value = ""
            },
            label = label,
            errorMessage = error?.value?.ifEmpty { null },
            bringIntoViewRequester = requester,
        )
    }
}

@Composable
private fun IsraelInvoiceForm(viewModel: IsraelInvoiceViewModel, onCancel: () -> Unit, onSuccess: () -> Unit) {
    val form = viewModel.formState
    Box(modifier = Modifier.fillMaxSize().background(AppColors2.dialogMask()), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .width(560.dp)
                .background(Color.White, AppShapes.dialog())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(text = stringResource(R.string.e_invoice_e_invoice), style = AppTypography.title().copy(color = AppColors2.text()))
            Text(text = stringResource(R.string.e_invoice_invoice_type), style = AppTypography.body().copy(color = AppColors2.secondaryText()))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AddressStateOption(
                    selected = viewModel.invoiceType.value == "regular",
                    label = stringResource(R.string.e_invoice_regular),
                    onSelect = { viewModel.invoiceType.value = "regular" },
                )
                AddressStateOption(
                    selected = viewModel.invoiceType.value == "corporate",
                    label = stringResource(R.string.e_invoice_corporate),
                    onSelect = { viewModel.invoiceType.value = "corporate" },
                )
            }
            // The customer fields appear only after a type is chosen. Confirm is disabled until
            // then as well.
            if (viewModel.invoiceType.value != null) {
                IsraelInvoiceField(stringResource(R.string.e_invoice_customer_name), form.name())
                // Corporate invoices ask for a corporate id, and every other type asks for a
                // personal id. The two ids keep separate value and error states, so switching the
                // type does not mix them.
                if (viewModel.invoiceType.value == "corporate") {
                    IsraelInvoiceField(stringResource(R.string.e_invoice_corporate_id), form.corporateId(), form.corporateIdError())
                } else {
                    IsraelInvoiceField(stringResource(R.string.e_invoice_personal_id), form.personalId(), form.personalIdError())
                }
                // The email field has no error state, so no validation message can show under it.
                IsraelInvoiceField(stringResource(R.string.e_invoice_email), form.email(), keyboardType = KeyboardType.Email)
                IsraelInvoiceField(stringResource(R.string.e_invoice_phone), form.phone(), form.phoneError(), KeyboardType.Phone)
            }
            // The general error text shows only when it is non-empty; Confirm clears it before
            // each new attempt.
            if (viewModel.errorMessage.value.isNotEmpty()) {
                Text(text = viewModel.errorMessage.value, style = AppTypography.body().copy(color = AppColors2.errorText()))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End)) {
                OutlineButton(modifier = Modifier.width(140.dp).height(40.dp), text = stringResource(R.string.common_cancel)) {
                    onCancel()
                }
                PrimaryButton(
                    modifier = Modifier.width(140.dp).height(40.dp),
                    text = stringResource(R.string.common_confirm),
                    enabled = viewModel.invoiceType.value != null,
                ) {
                    viewModel.errorMessage.value = ""
                    // Nothing is submitted when buildCreateModel returns null. On success,
                    // onSuccess sets the result and closes the activity.
                    viewModel.buildCreateModel()?.let { model ->
                        viewModel.submit(model, onInvoiceSuccess = onSuccess, onInvoiceFailure = {})
                    }
                }
            }
        }
    }
}
