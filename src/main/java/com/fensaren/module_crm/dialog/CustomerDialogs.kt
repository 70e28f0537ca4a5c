/*
 * Renders the add-customer and the top-up dialogs as composables that run their work through
 * CRMViewModel, plus the small tag chip and form field pieces both of them use. Each dialog reads
 * and writes a caller-owned state object, CustomerFormState or TopUpState, and a flag in that
 * object decides whether the dialog is visible. Closing either dialog only resets flags and
 * selections in that object. The add form saves through SaveCustomerWithCallbackAction and then
 * selects the new customer. The top-up dialog charges either a preset rule or a custom amount; the
 * custom amount is first written into the calculator model with putAmount, so the view model can
 * read it from there.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.amountinput.AmountInputDialog
import app.common.util.MoneyFormatter
import app.customer.state.CustomerFormState
import app.customer.state.TopUpState
import app.datacache.DataCacheUtil
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import java.math.BigDecimal
import com.blankj.utilcode.util.ColorUtils
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.CommonInputItemView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import com.fensaren.module_crm.address.AddNewAddressContract
import com.google.accompanist.flowlayout.FlowRow
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/*
 * The customer dialogs the list and the member field open: add a customer (with tags and a
 * delivery address) and top up a customer's balance.
 */

/** A tag chip: tapping it selects or clears it. */
@Composable
fun TagItem(selected: Boolean, name: String, onTagClick: () -> Unit, color: String? = null) {
    // The color string is parsed with ColorUtils.string2Int inside runCatching, so a null or
    // unparsable color falls back to the surface color instead of throwing. Selection is shown
    // only by the primary-colored border; an unselected chip gets a transparent border of the same
    // width, so its size does not change when it is picked.
    val background = color?.let { runCatching { Color(ColorUtils.string2Int(it)) }.getOrNull() } ?: AppColors2.surface()
    Text(
        text = name,
        modifier = Modifier
            .height(28.dp)
            .clip(AppShapes.rounded())
            .background(background)
            .border(1.dp, if (selected) AppColors2.primary() else Color.Transparent, AppShapes.rounded())
            .clickableNoIndication { onTagClick() }
            .padding(horizontal = 10.dp, vertical = 4.dp),
        style = AppTypography.body().copy(color = AppColors2.text()),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** One labelled input of the CRM forms. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CrmFormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    errorMessage: String? = null,
) {
    // The requester is remembered so that each field keeps the same instance across
    // recompositions; CommonInputItemView uses it to scroll the field into view.
    val requester = remember { BringIntoViewRequester() }
    CommonInputItemView(
        keyboardType = keyboardType,
        value = value,
        onValueChange = onValueChange,
        label = label,
        errorMessage = errorMessage,
        bringIntoViewRequester = requester,
    )
}

/** A labelled input of [field] whose error text ([error]) is cleared when it is edited. */
@Composable
private fun CrmFormField(
    field: MutableState<String>,
    error: MutableState<String>,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) = CrmFormField(
    value = field.value,
    onValueChange = {
        field.value = it
        error.value = ""
    },
    label = label,
    keyboardType = keyboardType,
    errorMessage = error.value.ifEmpty { null },
)

/** Same as [DialogAddCustomer]. */
@Composable
fun dialogAddCustomer(form: CustomerFormState) = DialogAddCustomer(form)

/**
 * The add-customer form, shown while [CustomerFormState.isDefaultAddress] is set. The form's
 * fields are read by CRMViewModel.saveCustomer: name, idNumber (phone), remark (email), code
 * (member card), address (remark), selected tags and the delivery address; its error texts come
 * back in phone (name), birthday (phone), nickname (email) and city (member card).
 */
@Composable
fun DialogAddCustomer(form: CustomerFormState) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares its CRMViewModel with other composables under the same owner.
    val viewModel: CRMViewModel = viewModel()
    val scope = rememberCoroutineScope()
    // This runs once when the composable enters composition, not each time isDefaultAddress turns
    // on, because the function stays composed while the dialog is hidden.
    LaunchedEffect(Unit) {
        viewModel.loadCustomerTags(form)
    }
    // A tag typed but not added yet is added when the form closes while it is still loading.
    DisposableEffect(Unit) { AddCustomerTagDisposable(form, viewModel) }
    // A null result or an address marked is_delete leaves the form's current delivery address
    // unchanged.
    val addressLauncher = rememberLauncherForActivityResult(AddNewAddressContract()) { address: CustomerDeliveryAddress? ->
        if (address != null && address.is_delete != true) {
            form.deliveryAddress.value = address
        }
    }
    // Closing only clears the visibility flag; the typed values, the selected tags and the address
    // stay in the form until something else resets them.
    val close = { form.isDefaultAddress = false }
    CommonCloseableDialog(
        modifier = Modifier.width(640.dp),
        visible = form.isDefaultAddress,
        onDismissRequest = close,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.customer_add_new),
                style = AppTypography.title().copy(color = AppColors2.text()),
            )
            Column(
                modifier = Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each of these four fields clears its paired error state as soon as it is edited,
                // so a stale validation message disappears once the cashier starts typing.
                CrmFormField(form.name, form.phone, stringResource(R.string.customer_new_name))
                CrmFormField(form.idNumber, form.birthday, stringResource(R.string.customer_new_phone), KeyboardType.Phone)
                CrmFormField(form.remark, form.nickname, stringResource(R.string.customer_new_email), KeyboardType.Email)
                CrmFormField(form.code, form.city, stringResource(R.string.customer_member_card))
                // The remark field is bound to form.address and has no error state of its own.
                CrmFormField(
                    value = form.address.value,
                    onValueChange = { form.address.value = it },
                    label = stringResource(R.string.customer_remark),
                )
                Text(
                    text = stringResource(R.string.customer_new_tag),
                    style = AppTypography.body().copy(color = AppColors2.secondaryText()),
                )
                FlowRow(mainAxisSpacing = 8.dp, crossAxisSpacing = 8.dp) {
                    // Selection is matched by id, not by object identity, so a tag list reloaded
                    // with new objects still shows the earlier picks. Tapping a selected tag
                    // removes every entry with that id, so a duplicate cannot stay selected.
                    form.tags.forEach { tag ->
                        val selected = form.selectedTags.any { it.id == tag.id }
                        TagItem(selected = selected, name = tag.name, color = tag.color, onTagClick = {
                            if (selected) form.selectedTags.removeAll { it.id == tag.id } else form.selectedTags.add(tag)
                        })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Column(modifier = Modifier.weight(1f)) {
                        // Each keystroke in the new-tag field also calls filterTags with the
                        // current text, so the chip list above can narrow while the cashier types.
                        CrmFormField(
                            value = form.source.value,
                            onValueChange = {
                                form.source.value = it
                                viewModel.filterTags(form, it)
                            },
                            label = stringResource(R.string.customer_new_tag),
                        )
                    }
                    // The button is enabled only while the new-tag text is non-empty; saveTags
                    // reads the tag name from the form.
                    OutlineButton(
                        text = stringResource(R.string.customer_add_tag),
                        enabled = form.source.value.isNotEmpty(),
                    ) {
                        viewModel.saveTags(form)
                    }
                }
                // An address without a contact_name counts as no address, and the row then shows
                // the add-new-address prompt. Otherwise it shows the contact name, the number and
                // the location detail, with missing parts shown as empty text.
                val address = form.deliveryAddress.value
                Text(
                    text = stringResource(R.string.address_delivery_address) + ": " +
                        if (address.contact_name.isNullOrEmpty()) stringResource(R.string.address_add_new_address)
                        else "${address.contact_name}   ${address.contact_number ?: ""}   ${address.location?.getLocationDetail() ?: ""}",
                    modifier = Modifier.clickableNoIndication {
                        @Suppress("UNCHECKED_CAST")
                        val launcher = addressLauncher as ManagedActivityResultLauncher<CustomerDeliveryAddress, CustomerDeliveryAddress>
                        // The launch goes through deliveryAddressLaunchEffect in the composition's
                        // coroutine scope, which is cancelled if the dialog leaves composition.
                        scope.launch { deliveryAddressLaunchEffect(form, launcher) }
                    },
                    style = AppTypography.body().copy(color = AppColors2.accent()),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End),
            ) {
                OutlineButton(modifier = Modifier.width(140.dp), text = stringResource(R.string.common_cancel)) { close() }
                PrimaryButton(modifier = Modifier.width(140.dp), text = stringResource(R.string.common_save)) {
                    // SaveCustomerWithCallbackAction returns an action that is invoked straight
                    // away. Its callback runs only with the saved customer, and it closes the form
                    // before making that customer the selected one.
                    SaveCustomerWithCallbackAction(viewModel, form) { customer ->
                        close()
                        // The new customer becomes the chosen one (the host closes the list).
                        viewModel.selectCustomer(customer)
                    }.invoke()
                }
            }
        }
    }
}

/** Same as [DialogReloadCustomer]. */
@Composable
fun dialogReloadCustomer(state: TopUpState, onReloaded: () -> Unit) = DialogReloadCustomer(state, onReloaded)

/**
 * Top-up (reload) of the customer's balance, shown while [TopUpState.confirmed] is set: a preset
 * rule or a custom amount, paid with one of the shop's open pay channels.
 */
@Composable
fun DialogReloadCustomer(state: TopUpState, onReloaded: () -> Unit) {
    // Returning early removes this composable's remembered state, so each new opening starts with
    // no custom amount, and the effect below fetches payment methods and top-up rules again.
    if (!state.confirmed) return
    val viewModel: CRMViewModel = viewModel()
    val customAmount = remember { mutableStateOf<Long?>(null) }
    val inputCustom = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        viewModel.getPaymentMethodList()
        // The fetch fills DataCacheUtil.topUpRules, which the rule chips below read.
        DataCacheUtil.fetchTopUpRuleList(viewModel.crmRepository, viewModel.user?.supplierId ?: "", false)
    }
    // Closing clears the rule, the copied rule and the pay channel, so the next opening starts
    // with nothing picked; the customer in state.customer is kept.
    val close = {
        state.confirmed = false
        state.selectedRule.value = null
        state.rules.value = null
        state.payChannels.value = null
    }
    val customer = state.customer.value
    CommonCloseableDialog(
        modifier = Modifier.width(640.dp),
        visible = true,
        onDismissRequest = close,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.reload_reload) + " · " + customer.name,
                style = AppTypography.title().copy(color = AppColors2.text()),
            )
            Text(
                text = stringResource(R.string.reload_balance) + ": " + MoneyFormatter.formatMoney(customer.wallet),
                style = AppTypography.body().copy(color = AppColors2.secondaryText()),
            )
            Column(
                modifier = Modifier
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                FlowRow(mainAxisSpacing = 8.dp, crossAxisSpacing = 8.dp) {
                    // Each chip shows the rule amount, followed by " +" and the gift amount when
                    // the gift is greater than zero. Picking a rule clears any custom amount, and
                    // a confirmed custom amount clears the rule, so at most one of the two is
                    // selected.
                    DataCacheUtil.topUpRules.forEach { rule ->
                        val text = MoneyFormatter.formatMoney(rule.amount) +
                            if (rule.gift_amount > 0L) " +" + MoneyFormatter.formatMoney(rule.gift_amount) else ""
                        TagItem(selected = state.selectedRule.value?.id == rule.id, name = text, onTagClick = {
                            state.selectedRule.value = rule
                            customAmount.value = null
                        })
                    }
                    // This chip shows the custom amount once one is set, otherwise the
                    // custom-amount label; tapping it opens AmountInputDialog.
                    TagItem(
                        selected = customAmount.value != null,
                        name = customAmount.value?.let { MoneyFormatter.formatMoney(it) }
                            ?: stringResource(R.string.bill_number_custom_amount),
                        onTagClick = { inputCustom.value = true },
                    )
                }
                Text(
                    text = stringResource(R.string.reload_payment_method),
                    style = AppTypography.body().copy(color = AppColors2.secondaryText()),
                )
                FlowRow(mainAxisSpacing = 8.dp, crossAxisSpacing = 8.dp) {
                    // A channel counts as selected only when both its enum and its name match the
                    // stored one. Its label falls back from name to enum, then to empty text.
                    viewModel.filteredPayChannelList.forEach { channel ->
                        TagItem(
                            selected = state.payChannels.value?.enum == channel.enum && state.payChannels.value?.name == channel.name,
                            name = channel.name ?: channel.enum ?: "",
                            onTagClick = { state.payChannels.value = channel },
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End),
            ) {
                OutlineButton(modifier = Modifier.width(140.dp), text = stringResource(R.string.common_cancel)) { close() }
                // Confirm needs a pay channel and either a preset rule or a custom amount above
                // zero.
                PrimaryButton(
                    modifier = Modifier.width(140.dp),
                    text = stringResource(R.string.common_confirm),
                    enabled = state.payChannels.value != null &&
                        (state.selectedRule.value != null || (customAmount.value ?: 0L) > 0L),
                ) {
                    val finished = {
                        close()
                        onReloaded()
                    }
                    val rule = state.selectedRule.value
                    // A preset rule is copied into state.rules and charged through
                    // reloadActiveCustomerByTopUp. A custom amount is first written into the
                    // calculator model and then charged through reloadCustomerTags. Both paths get
                    // finished, which closes the dialog and then calls onReloaded.
                    if (rule != null) {
                        state.rules.value = rule
                        viewModel.reloadActiveCustomerByTopUp(state, finished)
                    } else {
                        putAmount(state.calculatorOutput.value, customAmount.value ?: 0L)
                        viewModel.reloadCustomerTags(state, finished)
                    }
                }
            }
        }
    }
    // The amount dialog is drawn outside the top-up dialog and only while inputCustom is set. A
    // result of zero or less just closes it and keeps the earlier selection.
    if (inputCustom.value) {
        AmountInputDialog(
            isVisible = true,
            title = stringResource(R.string.bill_number_custom_amount),
            initialValue = customAmount.value,
            onDoneClick = { cents ->
                inputCustom.value = false
                if (cents > 0L) {
                    customAmount.value = cents
                    state.selectedRule.value = null
                }
            },
            onDismiss = { inputCustom.value = false },
        )
    }
}

/**
 * Puts [amount] (minor units) into the calculator model as if keyed in, so the custom top-up
 * (which reads the calculator) charges it: a whole amount as its digits, otherwise with the
 * decimal separator and all the decimal places typed.
 */
private fun putAmount(model: CalculatorOutputModel, amount: Long) {
    // Example with decimalPlaces 2: amount 1500 becomes 15.00, stripped to 15 with scale 0, giving
    // "15", decimalPosition -1 and decimalInputIndex 0. Amount 1550 becomes 15.5 with scale 1, so
    // the unstripped "15.50" is stored with the locale separator, decimalPosition 5 (the text
    // length) and decimalInputIndex 2.
    val places = MoneyFormatter.decimalPlaces
    val major = BigDecimal.valueOf(amount, places).stripTrailingZeros()
    if (major.scale() <= 0) {
        model.calculatorValue.value = major.toBigInteger().toString()
        model.decimalPosition.value = -1
        model.decimalInputIndex = 0
    } else {
        val text = BigDecimal.valueOf(amount, places).toPlainString().replace(".", MoneyFormatter.decimalSeparator)
        model.calculatorValue.value = text
        model.decimalPosition.value = text.length
        model.decimalInputIndex = places
    }
}
