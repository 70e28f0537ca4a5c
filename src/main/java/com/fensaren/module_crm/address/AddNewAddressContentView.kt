/*
 * Builds a Compose dialog for adding a delivery address: a map web view on the left and a
 * scrolling form on the right. The form takes contact name, phone, unit and landmark as input, and
 * shows street, city, state, country and post code read-only from viewModel.location. The dialog
 * and the name input write their window bounds into the view model. While the soft keyboard is up,
 * AddNameViewExpandView reads those bounds to place a customer drop-down under the name field.
 * Picking a customer stores it on the view model, hides the keyboard and clears focus. Confirm,
 * delete and close are routed to viewModel.confirm, the isChecked flag and onFinish.
 */
package com.fensaren.module_crm.address

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.getDefaultDeliveryAddress
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.CommonInputItemView
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.R
import com.fensaren.module_webview.ui.CommonWebView
import extensions.orFalse
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import timber.log.Timber
import kotlin.math.max

/**
 * Has two layers inside one full-screen Box: the fixed-size dialog, and, only while the keyboard
 * shows, the customer drop-down drawn over it. Most state lives on viewModel, so changes to its
 * fields drive recomposition here.
 */
@Composable
fun AddNewAddressContentView(
    activity: AddNewAddressActivity,
    viewModel: AddNewAddressViewModel,
    onFinish: () -> Unit
) {
    // One requester is created and passed to every input in the form, so each field hands the same
    // instance to CommonInputItemView.
    val requester = remember { BringIntoViewRequester() }
    // Holds the last "scale" value reported by the map, starting at 1.
    val webScale = remember { mutableStateOf(1f) }

    // The IME inset bottom is measured in pixels, so any non-zero value counts as visible. It
    // decides both where the dialog is aligned and whether the drop-down is composed at all.
    val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    val keyboard = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current

    // The mask has an empty click handler, so a tap outside the dialog does nothing and does not
    // close it; only the close icon calls onFinish. With the keyboard up, content aligns to
    // TopCenter so the dialog moves to the top of the screen.
    Box(
        modifier = Modifier.fillMaxSize().background(AppColors2.dialogMask())
            .clickableNoIndication {},
        contentAlignment = if (imeVisible) { Alignment.TopCenter } else { Alignment.Center}
    ) {
        // The dialog is 656dp wide and between 432dp and 514dp tall. Its window bounds go to
        // viewModel.visibleBounds each time it is placed, and the drop-down offsets its x position
        // against them.
        Box(
            modifier = Modifier.onPlaced {
                viewModel.visibleBounds = it.boundsInWindow()
            }.width(656.dp).heightIn(min = 432.dp, max = 514.dp)
                .background(Color.White, AppShapes.dialog()).clickableNoIndication {  },
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 70dp end padding keeps the title clear of the close icon at the top end:
                // 24dp padding + 22dp icon + 24dp padding = 70dp.
                Row(
                    modifier = Modifier.padding(start = 24.dp).padding(end = 70.dp)
                        .height(72.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(R.string.address_add_new_address),
                        modifier = Modifier,
                        style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Start,
                    )
                    Spacer(modifier = Modifier.weight(1f))
                }
                CommonDivider(color = AppColors2.divider())
                // The weight gives the map and form body whatever height is left after the 72dp
                // title row, the two dividers and the 88dp button row.
                Box(modifier = Modifier.weight(1f)) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The map pane is fixed at 408dp. The form column beside it takes the rest
                        // of the 656dp width after the vertical divider.
                        Column(
                            modifier = Modifier.width(408.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Loads the URL built by the view model. Every JS event from the page
                            // is logged and then passed, with its reply callback, to the
                            // activity's eventCallBack.
                            CommonWebView(
                                modifier = Modifier.fillMaxSize(),
                                context = activity,
                                url = viewModel.buildMapUrl(),
                                onReceivedJsEvent = { it, callback ->
                                    Timber.d("onReceivedJsEvent === %s", it.toString())
                                    activity.eventCallBack(it, callback)
                                },
                                onLatLngChange = {
                                    webScale.value = it["scale"] as? Float ?: 1f
                                }
                            )
                        }
                        CommonVerticalDivider(color = AppColors2.divider())
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Only the form scrolls, with 24dp top and bottom and 12dp end
                            // padding; the map pane beside it stays fixed.
                            Column(
                                modifier = Modifier.fillMaxSize()
                                    .padding(top = 24.dp)
                                    .padding(end = 12.dp)
                                    .padding(bottom = 24.dp)
                                    .verticalScroll(state = rememberScrollState()).wrapContentHeight(),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(16.dp),
                            ) {
                                // Name edits go through onContactNameChanged rather than a direct
                                // assignment, unlike phone, unit and landmark.
                                AddNameView(viewModel, requester) { name ->
                                    viewModel.onContactNameChanged(name)
                                }
                                AddPhoneView(viewModel, requester)
                                AddAddressUnitView(viewModel, requester)
                                AddAddressLandmarkBuildingNameView(viewModel, requester)
                                // These five rows only display map-resolved parts of
                                // viewModel.location, and a null part shows as an empty string.
                                // None can be edited here.
                                AddItemShowView(
                                    name = stringResource(R.string.address_street_name),
                                    value = viewModel.location.street ?: "",
                                    placeHolder = stringResource(R.string.customer_input),
                                    requester = requester,
                                )
                                AddItemShowView(
                                    name = stringResource(R.string.address_city),
                                    value = viewModel.location.city ?: "",
                                    placeHolder = stringResource(R.string.customer_input),
                                    requester = requester,
                                )
                                AddItemShowView(
                                    name = stringResource(R.string.address_state),
                                    value = viewModel.location.state ?: "",
                                    placeHolder = stringResource(R.string.customer_input),
                                    requester = requester,
                                )
                                AddItemShowView(
                                    name = stringResource(R.string.address_country),
                                    value = viewModel.location.country ?: "" ,
                                    placeHolder = stringResource(R.string.customer_input),
                                    requester = requester,
                                )
                                AddItemShowView(
                                    name = stringResource(R.string.address_post_code),
                                    value = viewModel.location.postCode ?: "",
                                    placeHolder = stringResource(R.string.customer_input),
                                    requester = requester,
                                )
                            }
                        }
                    }
                }
                CommonDivider(color = AppColors2.divider())
                Row(
                    modifier = Modifier.padding(start = 24.dp).padding(end = 24.dp)
                        .height(88.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Spacer(modifier = Modifier.weight(1f))
                    // The delete button appears only when viewModel.isValid is true. Tapping it
                    // only sets isChecked; the delete(activity) call itself is in the lambda
                    // passed to ScreenEffect at the end of this function.
                    if (viewModel.isValid) {
                        OutlineButton(
                            modifier = Modifier.width(140.dp).height(40.dp),
                            text = stringResource(R.string.common_delete),
                            onClick = {
                                viewModel.isChecked = true
                            }
                        )
                    }
                    // Confirm hands the activity to the view model and does nothing else here;
                    // closing is not triggered from this button.
                    PrimaryButton(
                        modifier = Modifier.width(140.dp).height(40.dp),
                        text = stringResource(R.string.common_confirm),
                        onClick = {
                            viewModel.confirm(activity)
                        }
                    )
                }
            }
            // The image is drawn last in the dialog Box, so it sits on top of the title row at the
            // top end. The click modifier comes before the padding, so the tap target is the full
            // 70dp square, not just the 22dp icon.
            Image(
                modifier = Modifier
                    .clickableNoIndication { onFinish() }
                    .padding(24.dp).size(22.dp)
                    .align(Alignment.TopEnd),
                painter = painterResource(R.drawable.icon_common_dialog_close),
                contentDescription = null
            )
        }

        // The drop-down is composed only while the keyboard is visible. Hiding the keyboard after
        // a pick removes it on the next recomposition.
        if (imeVisible) {
            // After a customer is picked, the keyboard is hidden, focus is cleared and
            // isSubmitting is reset to false. Setting selectedCustomer also disables the name
            // input and shows its clear icon.
            AddNameViewExpandView(viewModel) {
                viewModel.selectedCustomer = it
                keyboard?.hide()
                focus.clearFocus()
                viewModel.isSubmitting = false
            }
        }
    }
    ScreenEffect {
        viewModel.delete(activity)
    }
}

@Composable
private fun AddItemTitleView(title: String, isRequired: Boolean = false) {
    // Required fields get a red "*" in a 12dp box; other fields get a 12dp spacer instead. Titles
    // therefore line up, and each input's 12dp start padding lines it up under the title text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (isRequired) {
            Text(
                text = "*",
                modifier = Modifier.size(12.dp),
                textAlign = TextAlign.Center,
                style = AppTypography.body().copy(color = AppColors2.requiredMark())
            )
        } else {
            Spacer(modifier = Modifier.size(12.dp))
        }
        Text(
            text = title,
            style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Drop-down list of matching customers, placed right below the name input.
 */
@Composable
fun AddNameViewExpandView(
    viewModel: AddNewAddressViewModel,
    onClick: (CustomerModel) -> Unit
) {
    // Both offsets are computed on every recomposition, even when the list is hidden. The y offset
    // uses the name input's window bottom plus 4px. The x offset is measured from the dialog's
    // left edge plus 30px, and toInt truncates. Example: bottom 300.6 gives offsetY 304; input
    // left 500 with dialog left 200 gives offsetX 330.
    val offsetY = (viewModel.nameInputBounds.bottom + 4.0).toInt()
    val offsetX = (viewModel.nameInputBounds.left - viewModel.visibleBounds.left + 30.0).toInt()
    if (viewModel.showCustomerList) {
        // Negative offsets are clamped to 0 before conversion to dp, so the drop-down never gets
        // negative padding.
        val topPadding = with(LocalDensity.current) { max(offsetY, 0).toDp() }
        Box(
            modifier = Modifier
                .padding(
                    start = with(LocalDensity.current) { max(offsetX, 0).toDp() },
                    top = topPadding
                )
                .width(260.dp)
                .heightIn(max = 232.dp)
        ) {
            // A blank platform View sits under the list, sized to match what is drawn on top:
            // 232dp when there are customers, 32dp for the not-found row.
            AndroidView(
                factory = { View(it) },
                modifier = Modifier.fillMaxWidth()
                    .height(if (viewModel.customers.isNotEmpty()) 232.dp else 32.dp)
            )
            if (viewModel.customers.isNotEmpty()) {
                LazyColumn(
                    modifier = Modifier.height(232.dp).fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 5.dp)
                ) {
                    // Rows are interleaved with dividers, skipping the divider after the last
                    // customer. Three customers give five lazy items: row, divider, row, divider,
                    // row. A row is highlighted when it equals selectedCustomer.
                    viewModel.customers.forEachIndexed { index, customer ->
                        item {
                            AddNameViewExpandItemView(
                                viewModel.selectedCustomer == customer,
                                customer,
                                onClick
                            )
                        }
                        if (index != viewModel.customers.size - 1) {
                            item {
                                CommonDivider(color = AppColors2.divider())
                            }
                        }
                    }
                }
            } else {
                // With an empty customer list, a single 32dp row shows the not-found text.
                Box(
                    modifier = Modifier.height(32.dp).fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.empty_not_found),
                        maxLines = 1,
                        style = AppTypography.body().copy(color = AppColors.textHint())
                    )
                }
            }
        }
    }
}

@Composable
fun AddNameViewExpandItemView(
    isSelected: Boolean,
    customer: CustomerModel,
    onClick: (CustomerModel) -> Unit
) {
    // The selection background is applied before the horizontal padding, so the highlight fills
    // the full row width. The whole row, padding included, is one click target that passes this
    // customer to onClick.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(if (isSelected) AppColors.selectedBackground() else Color.Transparent)
            .padding(horizontal = 10.dp)
            .clickableNoIndication { onClick(customer) }
    ) {
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = customer.name,
            style = AppTypography.itemTitle().copy(color = AppColors.textPrimary())
        )
        // The phone line and its 6dp gap are shown only for a non-empty phone; the null fallback
        // in the Text is there just to satisfy the type.
        if (customer.phone?.isNotEmpty().orFalse()) {
            Spacer(modifier = Modifier.size(6.dp))
            Text(
                text = customer.phone ?: "",
                style = AppTypography.body().copy(color = AppColors.textSecondary())
            )
        }
        // The default delivery address is read twice, once for the check and once for the text. It
        // is limited to two lines and ellipsized past that.
        if (customer.getDefaultDeliveryAddress()?.isNotEmpty().orFalse()) {
            Spacer(modifier = Modifier.size(6.dp))
            Text(
                text = customer.getDefaultDeliveryAddress() ?: "",
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTypography.body().copy(color = AppColors.textSecondary())
            )
        }
        Spacer(modifier = Modifier.size(8.dp))
    }
}

@Composable
private fun AddNameView(
    viewModel: AddNewAddressViewModel,
    requester: BringIntoViewRequester,
    onValueChange: (String) -> Unit
) {
    // Fixed at 212dp, like every other field in the form, so all inputs share one column width.
    Column(modifier = Modifier.width(212.dp)) {
        AddItemTitleView(stringResource(R.string.customer_new_name), true)
        Spacer(modifier = Modifier.size(8.dp))
        Box(
            modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
                .background(AppColors2.inputBackground())
                .onPlaced {
                    // These window bounds are what AddNameViewExpandView uses to anchor the
                    // drop-down just below this input.
                    viewModel.nameInputBounds = it.boundsInWindow()
                }
        ) {
            // The input is disabled while a customer is selected, so the name cannot be edited
            // until the selection is cleared. Tapping the field, or losing focus, resets
            // isSubmitting to false. Clear goes through onValueChange(""), the same path as
            // typing. The name is capped at 30 through maxLength.
            CommonInputItemView(
                value = viewModel.contactName,
                onValueChange = onValueChange,
                onClick = {
                    viewModel.isSubmitting = false
                },
                placeholder = stringResource(R.string.customer_input),
                enabled = viewModel.selectedCustomer == null,
                maxLength = 30,
                bringIntoViewRequester = requester,
                onFocusChanged = { focused ->
                    if (!focused) {
                        viewModel.isSubmitting = false
                    }
                },
                onClear = { onValueChange("") }
            )
            // While a customer is selected, a delete icon is laid over the right end of the input.
            // Tapping it sets selectedCustomer to null, which re-enables the input and hides the
            // icon.
            if (viewModel.selectedCustomer != null) {
                Box(modifier = Modifier.padding(end = 12.dp).align(Alignment.CenterEnd)) {
                    Image(
                        painter = painterResource(R.drawable.ic_red_delete),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp).clickableNoIndication {
                            viewModel.selectedCustomer = null
                        }
                    )
                }
            }
        }
    }
}

@Composable
private fun AddPhoneView(viewModel: AddNewAddressViewModel, requester: BringIntoViewRequester) {
    Column(modifier = Modifier.width(212.dp)) {
        AddItemTitleView(stringResource(R.string.customer_new_phone), true)
        Spacer(modifier = Modifier.size(8.dp))
        Box(
            modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
                .background(AppColors2.inputBackground())
        ) {
            // Uses the phone keyboard type with a maxLength of 20. Edits and clear write
            // viewModel.phone directly.
            CommonInputItemView(
                keyboardType = KeyboardType.Phone,
                value = viewModel.phone,
                onValueChange = {
                    viewModel.phone = it
                },
                placeholder = stringResource(R.string.customer_input),
                maxLength = 20,
                bringIntoViewRequester = requester,
                onClear = {
                    viewModel.phone = ""
                }
            )
        }
    }
}

@Composable
private fun AddAddressUnitView(viewModel: AddNewAddressViewModel, requester: BringIntoViewRequester) {
    Column(modifier = Modifier.width(212.dp)) {
        AddItemTitleView(stringResource(R.string.address_unit), true)
        Spacer(modifier = Modifier.size(8.dp))
        Box(
            modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
                .background(AppColors2.inputBackground())
        ) {
            // Unit is a required field with a maxLength of 30, written straight to viewModel.unit.
            CommonInputItemView(
                value = viewModel.unit,
                onValueChange = {
                    viewModel.unit = it
                },
                placeholder = stringResource(R.string.customer_input),
                maxLength = 30,
                bringIntoViewRequester = requester,
                onClear = {
                    viewModel.unit = ""
                }
            )
        }
    }
}

@Composable
private fun AddAddressLandmarkBuildingNameView(
    viewModel: AddNewAddressViewModel,
    requester: BringIntoViewRequester
) {
    Column(modifier = Modifier.width(212.dp)) {
        // No required flag is passed, so this title shows the 12dp spacer instead of the red star.
        AddItemTitleView(stringResource(R.string.address_landmark_building_name))
        Spacer(modifier = Modifier.size(8.dp))
        Box(
            modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
                .background(AppColors2.inputBackground())
        ) {
            // Landmark or building name uses a maxLength of 30 and writes straight to the view
            // model; clear sets it to an empty string.
            CommonInputItemView(
                value = viewModel.landmarkBuildingName,
                onValueChange = {
                    viewModel.landmarkBuildingName = it
                },
                placeholder = stringResource(R.string.customer_input),
                maxLength = 30,
                bringIntoViewRequester = requester,
                onClear = {
                    viewModel.landmarkBuildingName = ""
                }
            )
        }
    }
}

/**
 * Read-only field showing a value resolved from the map.
 */
@Composable
private fun AddItemShowView(
    name: String,
    value: String,
    placeHolder: String,
    requester: BringIntoViewRequester
) {
    // The caller supplies the value, so this composable holds no state and reflects
    // viewModel.location on each recomposition.
    Column(modifier = Modifier.width(212.dp)) {
        AddItemTitleView(name)
        Spacer(modifier = Modifier.size(8.dp))
        Box(
            modifier = Modifier.padding(start = 12.dp).fillMaxWidth().height(32.dp)
                .background(AppColors2.inputBackground())
        ) {
            // editable is false and the change callback is empty, so no typed input reaches the
            // view model through this field.
            CommonInputItemView(
                value = value,
                onValueChange = {},
                placeholder = placeHolder,
                editable = false,
                bringIntoViewRequester = requester
            )
        }
    }
}
