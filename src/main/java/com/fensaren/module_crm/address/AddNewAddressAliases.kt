package com.fensaren.module_crm.address

import android.location.Location
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_crm.R
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.project_common.location.LocationService
import geo.LocationCallback
import geolocation.LocationListener

/*
 * The address picker's pieces under the names its screen uses: the picked location, the view
 * model's state as properties, the delete confirmation and the location service's callback form.
 */

/** The location picked on the map (the map page's coordinate and address components). */
data class DishPriceView(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var street: String? = "",
    var city: String? = "",
    var state: String? = "",
    var country: String? = "",
    var postcode: String? = "",
) {
    val postCode: String? get() = postcode
}

var AddNewAddressViewModel.visibleBounds: Rect
    get() = getVisibleBounds()
    set(value) = setVisibleBounds(value)

/** The name input's window bounds (the customer drop-down is placed below it). */
var AddNewAddressViewModel.nameInputBounds: Rect
    get() = getBounds()
    set(value) = setBounds(value)

/** The address exists already, so it may be deleted. */
val AddNewAddressViewModel.isValid: Boolean
    get() = isValid()

/** The delete confirmation is open. */
var AddNewAddressViewModel.isChecked: Boolean
    get() = isChecked()
    set(value) = setChecked(value)

var AddNewAddressViewModel.selectedCustomer: CustomerModel?
    get() = getSelectedCustomer()
    set(value) = setSelectedCustomer(value)

/** The customer drop-down under the name input is open. */
var AddNewAddressViewModel.isSubmitting: Boolean
    get() = isSubmitting()
    set(value) = setSubmitting(value)

val AddNewAddressViewModel.showCustomerList: Boolean
    get() = isSubmitting()

val AddNewAddressViewModel.customers: List<CustomerModel>
    get() = getCustomers()

val AddNewAddressViewModel.contactName: String
    get() = getContactName()

var AddNewAddressViewModel.phone: String
    get() = getContactNumber()
    set(value) = setContactNumber(value)

/** House / unit number (the location's detail). */
var AddNewAddressViewModel.unit: String
    get() = getDetail()
    set(value) = setDetail(value)

/** Landmark / building name (the location's site). */
var AddNewAddressViewModel.landmarkBuildingName: String
    get() = getSite()
    set(value) = setSite(value)

val AddNewAddressViewModel.location: DishPriceView
    get() = getLocation()

val AddNewAddressViewModel.loadState: LoadState
    get() = getLoadState()

/** Same as [AddNewAddressContentView]. */
@Composable
fun addNewAddressContentView(activity: AddNewAddressActivity, viewModel: AddNewAddressViewModel, onFinish: () -> Unit) =
    AddNewAddressContentView(activity, viewModel, onFinish)

/** Same as [AddNameViewExpandItemView]. */
@Composable
fun addNameViewExpandItemView(isSelected: Boolean, customer: CustomerModel, onClick: (CustomerModel) -> Unit) =
    AddNameViewExpandItemView(isSelected, customer, onClick)

/** The delete confirmation, open while the view model's isChecked is set; [onConfirm] deletes. */
@Composable
fun ScreenEffect(onConfirm: () -> Unit) {
    val viewModel = viewModel<AddNewAddressViewModel>()
    if (!viewModel.isChecked) return
    CommonCloseableDialog(
        modifier = Modifier.width(480.dp),
        visible = true,
        onDismissRequest = { viewModel.isChecked = false },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            DeleteAddressDialogTextLambda.renderItem()
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                OutlineButton(modifier = Modifier.width(140.dp), text = stringResource(R.string.common_cancel)) {
                    viewModel.isChecked = false
                }
                PrimaryButton(modifier = Modifier.width(140.dp), text = stringResource(R.string.common_delete)) {
                    viewModel.isChecked = false
                    onConfirm()
                }
            }
        }
    }
}

/** Same as [AddNewAddressActivity.onJsDispatch]: the map page's bridge calls. */
fun AddNewAddressActivity.eventCallBack(data: com.fensaren.module_webview.model.JsInterfaceDataModel, callback: (Any) -> Unit): Boolean =
    onJsDispatch(data, callback)

/**
 * Sends the service's answers to [callback]: a position (location on), a missing permission (asked
 * for once, then reported as refused), or no position (an error).
 */
fun LocationService.setLocationCallback(callback: LocationCallback) {
    setLocationListener(object : LocationListener {
        private var permissionAsked = false

        override fun onLocationResult(location: Location?, permissionDenied: Boolean) {
            when {
                location != null -> callback.onLocationResult(location, true)
                permissionDenied && !permissionAsked -> {
                    permissionAsked = true
                    requestLocationPermission()
                }
                permissionDenied -> callback.onPermissionDenied()
                else -> callback.onLocationResult(null, false)
            }
        }

        override fun onFailed() = callback.onLocationError()

        override fun onCanceled() = callback.onLocationError()

        override fun onStarted() {
            if (permissionAsked && hasLocationPermission(context)) callback.onPermissionGranted()
        }
    })
}

/** Asks for a position again. */
fun LocationService.retryLocation() = startLocation()
