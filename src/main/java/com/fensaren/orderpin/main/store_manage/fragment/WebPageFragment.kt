/*
 * Hosts a web page in a Compose view and answers the page's JavaScript bridge requests with native
 * actions. onCreateView reads the url and go-back flag stored by putPageArguments, builds
 * JourneyApp around them, and sends each bridge call to handleJsEvent. handleJsEvent picks a
 * branch by method name and replies through the supplied callback, often asynchronously. The
 * WebView handed back by JourneyApp is kept in webView so that collectors started in lazyInit can
 * load a new url or reload the page. locationService is built in onCreate and must exist before
 * any location request reaches handleJsEvent, while activity and permission results are passed on
 * to the shared image picker helper.
 */
package com.fensaren.orderpin.main.store_manage.fragment

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.fensaren.data.printer.template.NewReportTypes
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_webview.model.JsInterfaceDataModel
import com.fensaren.module_webview.view_model.CommonWebViewViewModel
import com.fensaren.orderpin.main.view_model.V2WorkBenchViewModel
import com.fensaren.project_common.location.LocationService
import com.fensaren.project_common.view_model.ImageViewModel
import app.events2.EventModelFlow
import app.common.ui.SecondaryEventHolder
import app.common.ui.ToastManager
import geolocation.LocationListener
import geolocation.locationPermissions
import imagepicker.ImagePickerHelper
import imagepicker.cameraPermissions
import nfc.navigation.NfcScanNavigator
import toast.ToastUtils2
import webpage.JourneyApp
import app.webbridge.packResponse as packWebPageResponseData
import widget.FunctionContext
import org.json.JSONObject
import kotlinx.coroutines.launch

@Route(path = "/module_app/web_pos")
class WebPageFragment : Hilt_WebPageFragment() {

    private val webViewViewModel: CommonWebViewViewModel by viewModels()
    private val cashBoxViewModel: CashBoxViewModel by viewModels()
    private val shiftViewModel: ShiftViewModel by viewModels()
    /**
     * Scoped to the host activity, so opening or hiding the workbench here acts on the same
     * instance the activity holds.
     */
    private val workBenchViewModel: V2WorkBenchViewModel by activityViewModels()
    /**
     * Created on first use and shared by the bridge handler, JourneyApp and the result callbacks
     * below, so the settings applied by chooseImage and getAppPermission reach the same object
     * that later receives results.
     */
    private val imagePickerHelper by lazy { ImagePickerHelper() }
    private val imageViewModel: ImageViewModel by viewModels()

    /**
     * Set by JourneyApp through provideWebView and null until then; before that, loadUrl and
     * reload do nothing.
     */
    private var webView: WebView? = null
    /**
     * Makes pageBack reply and finish the activity at most once, even if the page sends it
     * repeatedly; it is never reset.
     */
    private var pageBackHandled = false
    /**
     * Assigned in onCreate, so any location branch of handleJsEvent depends on onCreate having
     * already run.
     */
    private lateinit var locationService: LocationService

    /**
     * Returns true when the request was taken, and false for unknown methods, chooseImage, and
     * reloadData without a target. A true result does not mean callback was called.
     * openAppSetting, openCashBox, openWorkBench, toLocalPrint, logout and reloadData return
     * without replying, while getUserInfo, toNFCRead and getCurrentPosition reply later.
     */
    private fun handleJsEvent(
        activity: Activity,
        jsInterfaceDataModel: JsInterfaceDataModel,
        callback: (Any) -> Unit,
    ): Boolean {
        when (jsInterfaceDataModel.method) {
            "getUserInfo" -> {
                webViewViewModel.getUserInfo { result ->
                    callback.invoke(result)
                }
            }

            "getAppPermission" -> {
                // A missing or unknown type replies at once with the default packed response.
                when (jsInterfaceDataModel.params["type"]) {
                    "camera" -> {
                        // The camera reply is deferred: the callback is stored on the helper,
                        // which gets the outcome through onRequestPermissionsResult below.
                        imagePickerHelper.setPermissionCallback(callback)
                        requestPermissions(cameraPermissions(), 2433)
                    }

                    "location" -> {
                        // The current state is answered right away, with 0 when granted and 10001
                        // when not. The system dialog is only raised afterward, so the page never
                        // hears how that dialog ended.
                        val granted = locationService.hasLocationPermission(locationService.context)
                        callback.invoke(packWebPageResponseData(if (granted) 0 else 10001))
                        if (!granted) {
                            ActivityCompat.requestPermissions(
                                locationService.context as Activity,
                                locationPermissions(),
                                0
                            )
                        }
                    }

                    else -> callback.invoke(packWebPageResponseData())
                }

            }

            "chooseImage" -> {
                // A capture value of "user" selects the front camera. Any other sourceType,
                // including a missing one, sets the helper to "file_camera".
                when (jsInterfaceDataModel.params["sourceType"]) {
                    "camera" -> {
                        imagePickerHelper.setSourceType("camera")
                        imagePickerHelper.setUseFrontCamera(jsInterfaceDataModel.params["capture"] == "user")
                    }

                    "album" ->
                        imagePickerHelper.setSourceType("file")

                    else ->
                        imagePickerHelper.setSourceType("file_camera")
                }
                // The source type is only configured here; the request itself is left unhandled.
                return false
            }

            "openAppSetting" -> {
                // Opens this app's details screen in system settings; NEW_TASK starts it in a
                // separate task.
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts(
                            "package",
                            AppUtils.getAppPackageName(),
                            null
                        )
                    )
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

            "openCashBox" -> {
                cashBoxViewModel.openCashBox(activity)
            }

            "openWorkBench" -> {
                workBenchViewModel.openWorkBench()
            }

            "toLocalPrint" -> {
                // A missing or non-string type becomes an empty string, which matches none of the
                // branches below, so nothing prints. Missing or empty data also prints nothing.
                val type = jsInterfaceDataModel.params["type"] as? String ?: ""
                val params = jsInterfaceDataModel.params["data"] as? Map<*, *>
                if (!params.isNullOrEmpty()) {
                    // The report fallback is every NewReportTypes entry name, in declaration
                    // order.
                    val defaultReportTypes =
                        NewReportTypes.values().map { it.name }.toList()
                    val defaultShiftReportTypes = arrayListOf(
                        "print_shift_info", "print_sales_summary", "print_payment_breakdown",
                        "print_tips_breakdown", "print_cash_management", "print_gift_card_breakdown",
                        "print_special_case", "credit_tip_audit",
                    )
                    // The page's list is used when present and non-empty; otherwise the matching
                    // default list is used.
                    val incomeReportTypes = params["report_types"] as? ArrayList<String>
                    if (type == "report") {
                        // shop_id, shop_name, start_time and end_time must be present with these
                        // types or the casts throw. The times arrive as Double and are truncated,
                        // so 1.7E9 becomes 1700000000.
                        webViewViewModel.printReport(
                            params["shop_id"] as String,
                            params["shop_name"] as String,
                            (params["start_time"] as Double).toLong(),
                            (params["end_time"] as Double).toLong(),
                            if (!incomeReportTypes.isNullOrEmpty())
                                incomeReportTypes
                            else
                                defaultReportTypes,
                        )
                    }
                    if (type == "shift_report") {
                        // When the cash drawer is hidden, "cash_drawer" is removed from the page's
                        // list before the choice is made. If that removal empties the list, the
                        // default list is printed instead.
                        if (shiftViewModel.isCashDrawerHidden()) {
                            incomeReportTypes?.remove("cash_drawer")
                            defaultShiftReportTypes.remove("cash_drawer")
                        }
                        webViewViewModel.printShiftReport(
                            params["shop_id"] as String,
                            params["shift_id"] as String,
                            if (!incomeReportTypes.isNullOrEmpty()) {
                                incomeReportTypes
                            } else {
                                defaultShiftReportTypes
                            }
                        )
                    }
                    if (type == "temporary_code") {
                        // Unlike the report branch, missing ids fall back to empty strings here,
                        // and the whole data map is passed along.
                        webViewViewModel.printTemporaryCode(
                            params["shop_id"] as? String ?: "",
                            params["temporary_table_code"] as? String ?: "",
                            params
                        )
                    }
                    if (type == "shift_settlement") {
                        // is_print_for_pending is false when it is absent or not a Boolean.
                        webViewViewModel.printShiftSettlement(
                            params["shop_id"] as? String ?: "",
                            params["shift_settlement_id"] as? String ?: "",
                            params["is_print_for_pending"] as? Boolean ?: false,
                        )
                    }
                }
            }

            "toNFCRead" -> {
                // The callback is registered first so the card number can be delivered later. The
                // scan screen is opened with an event key, the number returns on
                // SecondaryEventHolder under that key, and lazyInit passes it to notifyCallback.
                webViewViewModel.readNfc(callback)
                NfcScanNavigator.instance.openNfcScan("crm_event_nfc_card_number")
            }

            "saveImage" -> {
                // is_success only reports that a non-blank image string was supplied. saveImage is
                // called even for blank input, and its own outcome is not consulted.
                val urlString = jsInterfaceDataModel.params["image"] as? String ?: ""
                imageViewModel.saveImage(urlString)
                val response = packWebPageResponseData()
                response.put("is_success", urlString.isNotBlank())
                callback.invoke(response)
            }

            "openExternalLink" -> {
                // As with saveImage, is_success only reports whether url was non-blank.
                val urlString = jsInterfaceDataModel.params["url"] as? String ?: ""
                ToastUtils2.openLink(activity, urlString)
                val response = packWebPageResponseData()
                response.put("is_success", urlString.isNotBlank())
                callback.invoke(response)
            }

            "logout" -> {
                webViewViewModel.logout()
            }

            "reloadData" -> {
                // A non-blank target is sent on the app-wide event flow as an EventModel named
                // after it; a blank target is reported as unhandled.
                val target = jsInterfaceDataModel.params["target"] as? String ?: ""
                if (target.isNotBlank()) {
                    lifecycleScope.launch {
                        EventModelFlow.eventModelFlow.emitWithDebugLog(EventModel(target))
                    }
                } else {
                    return false
                }
            }

            "getCurrentPosition" -> {
                // Each outcome replies through lla, except a missing location with permission
                // denied, which requests permission instead of replying.
                locationService.setLocationListener(object : LocationListener {

                    override fun onLocationResult(location: Location?, permissionDenied: Boolean) {
                        if (location == null) {
                            if (permissionDenied) {
                                locationService.requestLocationPermission()
                            } else {
                                callback.invoke(lla(10001, 0.0, 0.0))
                            }
                        } else {
                            callback.invoke(lla(0, location.latitude, location.longitude))
                        }
                    }

                    override fun onFailed() {
                        callback.invoke(lla(10001, 0.0, 0.0))
                    }

                    override fun onCanceled() {
                        callback.invoke(lla(10001, 0.0, 0.0))
                    }

                    override fun onStarted() {}

                    // Builds the reply from the result code plus lat and lng, which are 0.0 and
                    // 0.0 on every failure path.
                    private fun lla(
                        result: Int,
                        lat: Double,
                        lng: Double,
                    ): JSONObject {
                        val jsonObject = packWebPageResponseData(result)
                        jsonObject.put("lat", lat)
                        jsonObject.put("lng", lng)
                        return jsonObject
                    }

                })

                // Started only after the listener is set, so no result can arrive before something
                // is listening.
                locationService.startLocation()
            }

            "pageBack" -> {
                if (!pageBackHandled) {
                    pageBackHandled = true
                    val response = packWebPageResponseData()
                    response.put("is_success", "true")
                    // Unlike the other branches, this one sends the response as a JSON string,
                    // with is_success as the text "true".
                    callback.invoke(response.toString())
                    activity.finish()
                }
            }

            else -> {
                return false
            }
        }
        return true
    }

    private fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    /**
     * Replaces the whole arguments bundle, so call it before the fragment is shown. onCreateView
     * reads url and is_handle_go_back, and lazyInit reads is_collect_load_url_event.
     */
    fun putPageArguments(
        url: String,
        isCollectLoadUrlEvent: Boolean,
        isHandleGoBack: Boolean = false,
    ) {
        arguments = Bundle().apply {
            putString("url", url)
            putBoolean("is_collect_load_url_event", isCollectLoadUrlEvent)
            putBoolean("is_handle_go_back", isHandleGoBack)
        }
    }

    /**
     * Starts three collectors in lifecycleScope that run until the fragment is destroyed. Only
     * fragments created with isCollectLoadUrlEvent react to page-change events.
     */
    override fun lazyInit() {
        if (arguments?.getBoolean("is_collect_load_url_event") == true) {
            lifecycleScope.launchWhenCreated {
                ToastManager.eventFlow.collect { event ->
                    if (event.event == "main_event_change_page") {
                        // Assumes every main_event_change_page event carries a
                        // MainChangePageEventModel. The workbench is hidden on any page change,
                        // not only on ones that target web_page, and a null or blank url keeps the
                        // current page.
                        val data = (event.data as MainChangePageEventModel)
                        if (data.mainPage == "web_page") {
                            data.webPageUrl?.let {
                                if (it.isNotBlank()) {
                                    loadUrl(it)
                                }
                            }
                        }
                        workBenchViewModel.hideWorkBench()
                    }
                }
            }
        }

        lifecycleScope.launch {
            ToastManager.eventFlow.collect { event ->
                if (event.event == "main_event_refresh_shop" ||
                    event.event == "main_event_pin_code_switch"
                ) {
                    // Reloads whatever page is loaded; before the WebView exists, this does
                    // nothing.
                    webView?.reload()
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            SecondaryEventHolder.eventFlow.collect { event ->
                when (event.event) {
                    "crm_event_nfc_card_number" -> {
                        // Null data ends handling of this event and non-string data is ignored. A
                        // string is passed as content to the callback stored by readNfc.
                        val nfcNumber = event.data ?: return@collect
                        if (nfcNumber is String) {
                            webViewViewModel.notifyCallback(body = mapOf("content" to nfcNumber))
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // A missing url becomes an empty string that is passed straight to JourneyApp.
        val url = arguments?.getString("url") ?: ""
        val isHandleGoBack = arguments?.getBoolean("is_handle_go_back") ?: false
        return ComposeView(requireContext()).apply {
            setContent {
                Box(modifier = Modifier.fillMaxSize()) {
                    // Every bridge request from the page goes to handleJsEvent with the current
                    // activity, and its Boolean result is what the lambda returns to JourneyApp.
                    JourneyApp(
                        lifecycleOwner = this@WebPageFragment,
                        fragmentManager = childFragmentManager,
                        url = url,
                        imagePickerHelper = imagePickerHelper,
                        isHandleGoBack = isHandleGoBack,
                        callback = { data, block ->
                            handleJsEvent(requireActivity(), data, block)
                        },
                        provideWebView = {
                            webView = it
                        }
                    )

                    // Placed after JourneyApp in the Box, so anything it draws sits on top of the
                    // page.
                    FunctionContext(webViewViewModel.functionState)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate because registering with an activity result registry against a
        // lifecycle must happen before that lifecycle reaches STARTED. It uses the activity's
        // registry and this fragment's lifecycle.
        locationService = LocationService(requireActivity(), requireActivity().activityResultRegistry, lifecycle, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the helper can complete the camera or album picks it started.
        imagePickerHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the helper can act on the camera permission request made with code 2433,
        // including calling the callback stored by getAppPermission.
        imagePickerHelper.onRequestPermissionsResult(requireActivity(), this, requestCode)
    }
}
