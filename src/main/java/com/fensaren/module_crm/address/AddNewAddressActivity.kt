/*
 * Hosts the screen for adding or editing a delivery address and answers calls that arrive through
 * a JS bridge. onCreate sets up an edge-to-edge Compose UI, which shows nothing until the view
 * model reports LoadState.Completed. It then creates the location service and fills the view model
 * from the "delivery_address" extra. onJsDispatch sends each bridge method name to location
 * lookup, place selection or the system app settings, and replies through the given callback.
 */
package com.fensaren.module_crm.address

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import app.webbridge.packResponse
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_webview.model.JsInterfaceDataModel
import com.fensaren.project_common.location.LocationService
import geo.LocationCallback
import org.json.JSONObject

class AddNewAddressActivity : Hilt_AddNewAddressActivity() {
    private val viewModel: AddNewAddressViewModel by viewModels()
    private lateinit var locationService: LocationService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drawing behind the system bars leaves inset handling to ProvideWindowInsets and the
        // content view.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setExitAnimClose()
        setContent {
            ProvideWindowInsets {
                // Until the view model reaches Completed, nothing is composed; the closing lambda
                // is what ends the activity.
                if(viewModel.loadState == LoadState.Completed) {
                    addNewAddressContentView(this, viewModel) {
                        finish()
                    }
                }
            }
        }
        // locationService is lateinit, so a getCurrentPosition call that arrives before this line
        // would throw.
        locationService = LocationService(this, activityResultRegistry, lifecycle, null)
        loadDeliveryAddress()
    }

    private fun loadDeliveryAddress() {
        // From API 33 the typed getter is used; older versions cast with as?, so a missing or
        // wrong-typed extra gives null, and fillFromAddress receives that null.
        val address: CustomerDeliveryAddress? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                intent?.getSerializableExtra("delivery_address", CustomerDeliveryAddress::class.java)
            }
            else -> {
                intent?.getSerializableExtra("delivery_address") as? CustomerDeliveryAddress
            }
        }
        viewModel.fillFromAddress(address)
    }

    /**
     * Returns true when the method name is handled and false for any other name; the location
     * reply can come later, after this returns.
     */
    fun onJsDispatch(data: JsInterfaceDataModel, callback: Function1<Any, Unit>): Boolean {
        when(data.method){
            "getCurrentPosition" -> {
                // The callback is set before startLocation so that the result has somewhere to go.
                locationService.setLocationCallback(object: LocationCallback {
                    override fun onLocationResult(location: Location?, isEnable: Boolean) {
                        if(location == null){
                            // With location enabled but no fix, it retries and sends no reply; the
                            // callback fires only on a later result.
                            if(isEnable){
                                locationService.retryLocation()
                            }else {
                                // Location services are off, so reply with the error response.
                                callback(locationResponse(10001, 0.0, 0.0))
                            }
                        }else{
                            callback(locationResponse(0, location.latitude, location.longitude))
                        }
                    }

                    override fun onPermissionDenied() {
                        callback(locationResponse(10001, 0.0, 0.0))
                    }

                    override fun onLocationError() {
                        callback(locationResponse(10001, 0.0, 0.0))
                    }

                    // Nothing is sent here; the position arrives later through onLocationResult.
                    override fun onPermissionGranted() {
                    }

                    // Adds lat and lng to the packResponse object; for example, code 0 with 31.2
                    // and 121.5 gives that object plus lat 31.2 and lng 121.5.
                    fun locationResponse(
                        responseCode: Int,
                        lat: Double,
                        lng: Double
                    ): JSONObject {
                        return packResponse(responseCode).apply {
                            put("lat", lat)
                            put("lng", lng)
                        }
                    }
                })
                locationService.startLocation()
                return true
            }
            "toSelectLocation" ->{
                viewModel.toSelectLocation(data.params)
                return true
            }
            "openAppSetting" -> {
                // Opens this package's app details page; FLAG_ACTIVITY_NEW_TASK starts it as a new
                // task.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            }
        }
        return false
    }
}
