/*
 * Draws the e-invoice buyer dialog, its fallback when e-invoicing is not set up, and a separate
 * field holder for another invoice form. Every input goes through InvoiceField, which writes into
 * one MutableState of the view model's AddressFormState and blanks that field's paired error
 * state, so a validation message goes away as soon as the user edits the field. InvoiceFormScreen
 * fills the shared form from the customer's first saved taxpayer entry, lets the user switch to
 * another entry, and on confirm hands the chosen model and the save-for-customer choice to the
 * view model. On success it prints through the hosting activity. Error state strings use "" for no
 * error, and InvoiceField turns that into null for the input view.
 */
package com.fensaren.module_crm.invoice.ui

import android.app.Activity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonInputItemView
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.InvoiceViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/*
 * The e-invoice (Malaysia, MyInvois) buyer form of InvoiceActivity. The form state's field names
 * are the ones InvoiceViewModel validates and sends:
 *   firstName buyer name (error in brn), taxId TIN (error addressLine1), selectedIndex ID type
 *   (1 IC, 2 passport, else business registration) and idNumber (error addressLine2), phoneNumber
 *   SST number (error zipCode), district email (error emailError), name phone (error lastName),
 *   streetAddress / contactName city / companyName state / addressLine3 postcode / country
 *   (error stateName), additionalInfo.
 */

/** One labelled input of the buyer form. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun InvoiceField(
    modifier: Modifier = Modifier,
    label: String,
    value: MutableState<String>,
    error: MutableState<String>? = null,
    requester: BringIntoViewRequester,
    required: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    maxLength: Int = Int.MAX_VALUE,
) {
    // Each field is 300dp wide, and the caller's modifier is applied before that width.
    Column(modifier = modifier.width(300.dp)) {
        // On each keystroke the text is stored and the paired error is blanked. An empty error
        // becomes null, so the input shows no error state. A required field gets a "* " prefix, so
        // a required "TIN" label reads "* TIN".
        CommonInputItemView(
            keyboardType = keyboardType,
            value = value.value,
            onValueChange = {
                value.value = it
                error?.value = ""
            },
            label = if (required) "* $label" else label,
            errorMessage = error?.value?.ifEmpty { null },
            maxLength = maxLength,
            bringIntoViewRequester = requester,
        )
    }
}

/**
 * This field is required, and editing it clears state.brn.
 */
@Composable
fun primaryRowStart(state: AddressFormState, requester: BringIntoViewRequester) =
    InvoiceField(label = stringResource(R.string.e_invoice_buyer_name), value = state.firstName, error = state.brn,
        requester = requester, required = true)

/**
 * This field is required, and editing it clears state.addressLine1.
 */
@Composable
fun primaryRowEnd(state: AddressFormState, requester: BringIntoViewRequester) =
    InvoiceField(label = stringResource(R.string.e_invoice_tin), value = state.taxId, error = state.addressLine1,
        requester = requester, required = true)

/** The ID type (business registration / IC / passport) and the ID number. */
@Composable
fun secondaryRowField(state: AddressFormState, requester: BringIntoViewRequester) {
    // The ID-type chips sit above the number field, and the chosen type is kept in
    // state.selectedIndex.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip index is the value stored in selectedIndex and read back by fill, so the
            // order 0, 1, 2 has to match fill's mapping from id_type. Choosing a chip blanks only
            // the ID number's error, so a message about the previous type goes away while the
            // typed number stays.
            listOf(
                0 to R.string.e_invoice_business_registration_number,
                1 to R.string.e_invoice_ic_number,
                2 to R.string.e_invoice_passport_number,
            ).forEach { (index, label) ->
                AddressStateOption(
                    selected = state.selectedIndex.value == index,
                    label = stringResource(label),
                    onSelect = {
                        state.selectedIndex.value = index
                        // IC and registration numbers have 12 digits; passports at least 6 characters.
                        state.maxLength.value = if (index == 2) 6 else 12
                        state.addressLine2.value = ""
                    },
                )
            }
        }
        // This field uses the default text keyboard, so letters can be typed whatever ID type is
        // chosen.
        InvoiceField(label = stringResource(R.string.e_invoice_id_number), value = state.idNumber, error = state.addressLine2,
            requester = requester, required = true)
    }
}

/**
 * The SST number is kept in state.phoneNumber, and typing clears state.zipCode.
 */
@Composable
fun tertiaryRowField(state: AddressFormState, requester: BringIntoViewRequester) =
    InvoiceField(label = stringResource(R.string.e_invoice_sst_number), value = state.phoneNumber, error = state.zipCode,
        requester = requester, required = true)

/**
 * The email field is not required and uses the email keyboard, and editing it clears
 * state.emailError.
 */
@Composable
fun BuyerFieldLeft(state: AddressFormState, requester: BringIntoViewRequester) =
    InvoiceField(label = stringResource(R.string.e_invoice_email), value = state.district, error = state.emailError,
        requester = requester, keyboardType = KeyboardType.Email)

/**
 * The phone field is required and uses the phone keyboard, and typing clears state.lastName.
 */
@Composable
fun BuyerFieldRight(state: AddressFormState, requester: BringIntoViewRequester) =
    InvoiceField(label = stringResource(R.string.e_invoice_phone), value = state.name, error = state.lastName,
        requester = requester, required = true, keyboardType = KeyboardType.Phone)

/** The buyer address: street, city, state (picked from the list), postcode and country. */
@Composable
fun PenultimateBuyerField(state: AddressFormState, requester: BringIntoViewRequester) {
    // Street, city, postcode and country get no error state, so typing in them never clears a
    // message. The chosen state's error is drawn separately below.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        InvoiceField(label = stringResource(R.string.e_invoice_address), value = state.streetAddress, requester = requester)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The city field is marked required, but no error state is passed, so no message can
            // appear under it.
            InvoiceField(label = stringResource(R.string.address_city), value = state.contactName, requester = requester,
                required = true)
            InvoiceField(label = stringResource(R.string.address_post_code), value = state.addressLine3, requester = requester)
        }
        // The state is chosen rather than typed. Tapping this line flips state.isBusy, which opens
        // or closes the list below.
        Text(
            text = "* " + stringResource(R.string.address_state) + ": " + state.companyName.value,
            modifier = Modifier.clickableNoIndication { state.setBusy(!state.isBusy) },
            style = AppTypography.body().copy(color = AppColors2.accent()),
        )
        // The list is capped at 200dp high and composed lazily. Each row is keyed by its index and
        // gets its content from ItemsIndexedItemLambda, given the whole list, the form state and
        // the row index.
        if (state.isBusy) {
            val states = getStates()
            LazyColumn(modifier = Modifier.heightIn(max = 200.dp).width(300.dp)) {
                itemsIndexed(states, key = { index, _ -> index }) { index, _ ->
                    ItemsIndexedItemLambda(states, state).content(this, index)
                }
            }
        }
        // The state's error is shown as plain text only when stateName is not empty, because no
        // InvoiceField carries it.
        if (state.stateName.value.isNotEmpty()) {
            Text(text = state.stateName.value, style = AppTypography.body().copy(color = AppColors2.errorText()))
        }
        // The country field is optional. fill keeps its current value when the saved address has
        // no country.
        InvoiceField(label = stringResource(R.string.address_country), value = state.country, requester = requester)
    }
}

/**
 * This field is optional and has no error state.
 */
@Composable
fun LastBuyerField(state: AddressFormState, requester: BringIntoViewRequester) =
    InvoiceField(label = stringResource(R.string.e_invoice_additional_info), value = state.additionalInfo, requester = requester)

/** A choice chip (a state of the address, an ID type). */
@Composable
fun AddressStateOption(selected: Boolean, label: String, onSelect: () -> Unit) {
    // A selected chip has a primary background, a primary border and white text, while an
    // unselected one has a surface background and a transparent border. Clipping comes before the
    // background so the corners are rounded. The click modifier comes before padding, so the
    // padded area also takes taps.
    Text(
        text = label,
        modifier = Modifier
            .clip(AppShapes.rounded())
            .background(if (selected) AppColors2.primary() else AppColors2.surface())
            .border(1.dp, if (selected) AppColors2.primary() else Color.Transparent, AppShapes.rounded())
            .clickableNoIndication { onSelect() }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        style = AppTypography.body().copy(color = if (selected) Color.White else AppColors2.text()),
    )
}

/** Fills the buyer form from taxpayer data saved with the customer. */
fun AddressFormState.fill(model: TaxpayerInfoModel) {
    // Every missing value becomes "" rather than being skipped, so switching between saved entries
    // leaves none of the previous entry's text behind. Error states are not touched here.
    name.value = model.phone ?: ""
    firstName.value = model.name ?: ""
    taxId.value = model.tin ?: ""
    // An unknown or null id_type falls back to index 0, the business registration chip.
    selectedIndex.value = when (model.id_type) {
        "ic_no" -> 1
        "passport_no" -> 2
        else -> 0
    }
    // This keeps maxLength consistent with the selected ID type, in the same way the chip's
    // onSelect does.
    maxLength.value = if (selectedIndex.value == 2) 6 else 12
    idNumber.value = model.id_number ?: ""
    district.value = model.email ?: ""
    additionalInfo.value = model.additional_info ?: ""
    // Only the first TRN entry is used, and an empty or null list gives "".
    phoneNumber.value = model.trn_list?.firstOrNull()?.number ?: ""
    // Only the first address line is taken.
    streetAddress.value = model.address?.address_lines?.firstOrNull() ?: ""
    contactName.value = model.address?.city ?: ""
    // Unlike the other fields, a missing country keeps whatever the form already holds.
    country.value = model.address?.country ?: country.value
    addressLine3.value = model.address?.postcode ?: ""
    companyName.value = model.address?.state ?: ""
}

/**
 * The full invoice page: the customer's saved taxpayer data to pick from, the buyer form, whether
 * to save the data with the customer, and issue. On success the activity returns its result.
 */
@Composable
fun InvoiceFormScreen(viewModel: InvoiceViewModel, onRetry: () -> Unit) {
    // The `as` cast throws if the composition's context is not an Activity itself. The activity is
    // needed by print.
    val activity = LocalContext.current as Activity
    val listState = rememberLazyListState()
    val requester = remember { BringIntoViewRequester() }
    // This choice lives only in the composition, so it is lost when the screen is recreated and
    // starts unchecked.
    val saveForCustomer = remember { mutableStateOf(false) }
    // The list is empty when there is no customer or no taxpayer list.
    val saved = viewModel.customerState.value?.taxpayer_info_list.orEmpty()
    // This runs on first composition and again whenever the list changes. Each run overwrites the
    // form with the first entry, including anything the user has typed, and an empty list leaves
    // the form unchanged.
    LaunchedEffect(saved) {
        saved.firstOrNull()?.let { viewModel.formState.fill(it) }
    }
    Box(modifier = Modifier.fillMaxSize().background(AppColors2.dialogMask()), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .width(720.dp)
                .heightIn(max = 640.dp)
                .background(Color.White, AppShapes.dialog())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text = stringResource(R.string.e_invoice_e_invoice), style = AppTypography.title().copy(color = AppColors2.text()))
            // The chips appear only with two or more entries, since a single entry is already
            // filled in. Each chip is drawn unselected, and its label falls back from name to tin
            // to "".
            if (saved.size > 1) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    saved.forEach { taxpayer ->
                        AddressStateOption(selected = false, label = taxpayer.name ?: taxpayer.tin ?: "", onSelect = {
                            viewModel.formState.fill(taxpayer)
                        })
                    }
                }
            }
            // A weight without fill lets the form shrink to its content but never push the buttons
            // past the 640dp height cap.
            Box(modifier = Modifier.weight(1f, fill = false)) {
                BuyerDialogContent(listState, viewModel.formState, requester)
            }
            // The save option is offered only for a customer with a non-empty user_id. When it is
            // hidden, the value passed on confirm stays false unless it was checked earlier.
            if (viewModel.customerState.value?.user_id?.isNotEmpty() == true) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = saveForCustomer.value, onCheckedChange = { saveForCustomer.value = it })
                    Text(text = stringResource(R.string.e_invoice_save_for_customer), style = AppTypography.body())
                }
            }
            // Messages set by the view model appear above the buttons.
            if (viewModel.errorTips.value.isNotEmpty()) {
                Text(
                    text = viewModel.errorTips.value,
                    style = AppTypography.body().copy(color = AppColors2.errorText()),
                    textAlign = TextAlign.Start,
                )
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End)) {
                // Cancel only calls onRetry, and the form state is left as it is.
                OutlineButton(modifier = Modifier.width(140.dp).height(40.dp), text = stringResource(R.string.common_cancel)) {
                    onRetry()
                }
                PrimaryButton(modifier = Modifier.width(140.dp).height(40.dp), text = stringResource(R.string.common_confirm)) {
                    // The old message is cleared before the new attempt. TaxpayerSelectActionFor
                    // builds an action from the view model and the callback, and that action is
                    // invoked at once. The callback passes its model and the checkbox value to
                    // selectCustomerForInvoice, which prints through the activity on success.
                    viewModel.errorTips.value = ""
                    TaxpayerSelectActionFor(viewModel) { model ->
                        viewModel.selectCustomerForInvoice(
                            model,
                            saveForCustomer.value,
                            onInvoiceSuccess = { viewModel.print(activity) },
                            onInvoiceFailure = {},
                        )
                    }.invoke()
                }
            }
        }
    }
}

/**
 * Shown when the shop has not set up its e-invoice data: back ([onRetry]) or set it up on the web
 * back office ([onRequestOnWeb]).
 */
@Composable
fun LoadErrorScreen(onRetry: () -> Unit, onRequestOnWeb: () -> Unit) {
    // This uses the same dimmed full-screen mask and white dialog shape as InvoiceFormScreen.
    Box(modifier = Modifier.fillMaxSize().background(AppColors2.dialogMask()), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .width(480.dp)
                .background(Color.White, AppShapes.dialog())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.e_invoice_not_set_up),
                style = AppTypography.body().copy(color = AppColors2.text()),
                textAlign = TextAlign.Center,
            )
            // Both buttons only call the callbacks they are given.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                OutlineButton(modifier = Modifier.width(160.dp), text = stringResource(R.string.common_cancel)) { onRetry() }
                PrimaryButton(modifier = Modifier.width(160.dp), text = stringResource(R.string.e_invoice_set_up_on_web)) {
                    onRequestOnWeb()
                }
            }
        }
    }
}

/**
 * The Israeli invoice form (IsraelInvoiceActivity): the customer's name, personal or corporate id,
 * email and phone, with an error text for each required field.
 */
class InvoiceFormState {
    /**
     * All the states start empty. Only personal id, corporate id and phone have error states, and
     * each error is a plain string kept next to its field.
     */
    private val name = mutableStateOf("")
    private val personalId = mutableStateOf("")
    private val corporateId = mutableStateOf("")
    private val email = mutableStateOf("")
    private val phone = mutableStateOf("")
    private val personalIdError = mutableStateOf("")
    private val corporateIdError = mutableStateOf("")
    private val phoneError = mutableStateOf("")

    /**
     * Each getter returns the same MutableState instance on every call, so callers read and write
     * the form through it, and Compose readers recompose on change.
     */
    fun name(): MutableState<String> = name
    fun personalId(): MutableState<String> = personalId
    fun corporateId(): MutableState<String> = corporateId
    fun email(): MutableState<String> = email
    fun phone(): MutableState<String> = phone
    fun personalIdError(): MutableState<String> = personalIdError
    fun corporateIdError(): MutableState<String> = corporateIdError
    fun phoneError(): MutableState<String> = phoneError
}
