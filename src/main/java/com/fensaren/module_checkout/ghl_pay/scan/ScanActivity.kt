/*
 * Shows a camera preview, decodes QR codes from its frames and hands each result to ScanViewModel,
 * which decides whether the scan succeeded. onCreate sets up the view model from scanType and
 * preCheckoutRecordId, then starts the camera right away or after the user grants camera
 * permission. Frames go to QrCodeAnalyzer on a single background thread, and decoded text comes
 * back to the UI thread. When the view model emits a scan-success event, the result is sent on the
 * channel that matches scanType and the activity closes.
 */
package com.fensaren.module_checkout.ghl_pay.scan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.viewModels
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.example.wechatqrcodenative.WeChatQRCode
import com.fensaren.module_checkout.databinding.ActivityScanBinding
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import dagger.hilt.android.AndroidEntryPoint
import app.common.ui.SecondaryEventHolder
import timber.log.Timber
import app.valvinor.PayScanEvents
import qrcode.WeChatQRCodeLoader
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@AndroidEntryPoint
@Route(path = "/module_checkout/common_scan_page")
class ScanActivity : Hilt_ScanActivity() {
    /**
     * Inflated on first use, which is setContentView in onCreate.
     */
    private val binding by lazy { ActivityScanBinding.inflate(layoutInflater) }

    private lateinit var cameraExecutor: ExecutorService
    private lateinit var weChatQRCode: WeChatQRCode
    private lateinit var qrCodeAnalyzer: ImageAnalysis.Analyzer

    /**
     * Stays empty when the route supplies no value; an empty or unknown value uses the default
     * branch in onCreate.
     */
    @Autowired(name = "scan_type")
    @JvmField
    var scanType: String = ""

    @Autowired(name = "pre_checkout_record_id")
    @JvmField
    var preCheckoutRecordId: String = ""

    companion object {
        /**
         * Runs once, when the class is loaded, so the native decoder library is present before
         * WeChatQRCodeLoader.init is called.
         */
        init {
            // Load wechatqrcodenative library.
            System.loadLibrary("wechatqrcodenative")
        }

        // Permissions needed for scanning.
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    }

    override fun setStatusBarTransparent() {
        // Alpha 00 makes the status bar fully transparent over the preview.
        BarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
        // Passing false turns light mode off, so the status-bar icons show up light against the
        // dark camera image.
        BarUtils.setStatusBarLightMode(this, false)
    }

    private val viewModel: ScanViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.composeView.setContent(ScanActivityComposables.composableLambda)
        viewModel.initData(scanType, preCheckoutRecordId)
        // Request camera permissions
        if (hasCameraPermission()) {
            // The provider listener is posted to the main thread, so it runs after this method has
            // assigned cameraExecutor and weChatQRCode below.
            startCamera()
        } else {
            // Request code 10 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, 10
            )
        }

        cameraExecutor = Executors.newSingleThreadExecutor()
        weChatQRCode = WeChatQRCodeLoader.init(this)

        lifecycleScope.launch {
            // Null events and events other than event_scan_success are ignored, so the screen
            // stays open and keeps scanning.
            viewModel.eventFlow.collect { event ->
                event?.let {
                    if (it.event == "event_scan_success") {
                        // scan_type_crm and scan_type_crm_2 map to their own event names.
                        // scan_type_ghl goes to PayScanEvents. Any other value, including an empty
                        // one, emits crm_event_scan_result.
                        when (scanType) {
                            "scan_type_crm" -> {
                                SecondaryEventHolder.eventFlow.emitWithDebugLog(
                                    EventModel(event = "crm_event_scan_customer_result", data = it.data)
                                )
                            }

                            "scan_type_crm_2" -> {
                                SecondaryEventHolder.eventFlow.emitWithDebugLog(
                                    EventModel(event = "crm_event_scan_customer_result_2", data = it.data)
                                )
                            }

                            "scan_type_ghl" -> {
                                // If the data is not a String, the safe cast passes null.
                                PayScanEvents.sendScanCheckout(it.data as? String)
                            }

                            else -> {
                                SecondaryEventHolder.eventFlow.emitWithDebugLog(
                                    EventModel(event = "crm_event_scan_result", data = it.data)
                                )
                            }
                        }
                        // Closes the screen after the result has been forwarded.
                        finish()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the analysis thread from taking new frames once the activity is gone.
        cameraExecutor.shutdown()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the user denies permission, the activity shows a toast and closes, because scanning
        // cannot work without the camera.
        if (requestCode == 10) {
            if (hasCameraPermission()) {
                startCamera()
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        }
    }

    /**
     * Check if all required permissions have been granted
     */
    fun hasCameraPermission(): Boolean {
        // Returns true only when every permission in REQUIRED_PERMISSIONS is granted; right now
        // that is just CAMERA.
        return REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(
                baseContext, it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }


    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            // Preview
            val preview =
                Preview.Builder().build().also { it.setSurfaceProvider(binding.previewView.surfaceProvider) }
            // Frames that arrive while the analyzer is busy are dropped, and only the newest one
            // is kept, so decoding never falls behind the preview.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            // The callback runs on cameraExecutor. Here the image data and length are ignored, and
            // only the decoded strings are used.
            qrCodeAnalyzer = QrCodeAnalyzer(applicationContext, weChatQRCode) { imageData, _, result, length ->
                if (result.isNotEmpty()) {
                    Log.d("CameraXBasic", "QRCode: ${result}")
                    // Moves to the UI thread before calling the view model. If one frame holds two
                    // codes, only the last one is passed on.
                    runOnUiThread {
                        // Hand the last scan result to the view model
                        Timber.d("scan-result ===== %s", result.lastOrNull().toString())
                        viewModel.scanResultHandle(result.lastOrNull().toString(), this)
                    }
                }
            }
            imageAnalyzer.setAnalyzer(cameraExecutor, qrCodeAnalyzer)

            // The view model decides which camera is used.
            val cameraSelector = viewModel.cameraSelector

            // unbindAll comes first so that calling startCamera a second time does not stack a
            // second preview and analyzer on the lifecycle.
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()

                // Bind use cases to camera
                cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageAnalyzer
                )

            } catch (exc: Exception) {
                // A failed bind is only logged, so the screen stays open without a preview or
                // scanning.
                Log.e("CameraXBasic", "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }
}
