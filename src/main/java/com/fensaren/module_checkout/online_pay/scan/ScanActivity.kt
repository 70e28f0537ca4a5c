/*
 * Hosts the scan screen: it shows a Compose overlay, feeds the routed channel name, price and logo
 * into ScanViewModel, and once camera permission is held binds a back-camera preview plus a frame
 * analyzer. Frames are analyzed on one background thread by QrCodeAnalyzer, and the first decoded
 * string reaches the view model on the UI thread, which posts it and closes the screen.
 */
package com.fensaren.module_checkout.online_pay.scan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.viewModels
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.example.wechatqrcodenative.WeChatQRCode
import com.google.common.util.concurrent.ListenableFuture
import com.fensaren.module_checkout.databinding.ActivityScanBinding
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber
import qrcode.WeChatQRCodeLoader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@AndroidEntryPoint
@Route(path = "/module_checkout/scan_page")
class ScanActivity : Hilt_ScanActivity() {
    private val binding by lazy { ActivityScanBinding.inflate(layoutInflater) }
    private val viewModel by viewModels<ScanViewModel>()

    /**
     * Assigned inside bindCameraUseCases, so it stays uninitialized until the camera provider is
     * ready.
     */
    private lateinit var qrCodeAnalyzer: ImageAnalysis.Analyzer
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var weChatQRCode: WeChatQRCode

    override fun setStatusBarTransparent() {
        BarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
        BarUtils.setStatusBarLightMode(this, false)
    }

    /**
     * Annotated for ARouter injection under the channel_name key; the empty default remains if
     * nothing is injected.
     */
    @Autowired(name = "channel_name")
    @JvmField
    var channelName: String = ""

    @Autowired(name = "payable_price")
    @JvmField
    var payablePrice: Long = 0L

    @Autowired(name = "channel_logo")
    @JvmField
    var channelLogo: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.composeView.setContent(ScanComposables.contentLambda)
        // Channel data is read from the injected fields here, so injection has to happen before
        // this point.
        viewModel.setChannelInfo(
            channelName = channelName,
            payablePrice = payablePrice,
            channelLogoUrl = channelLogo,
        )

        // 请求权限
        if (hasCameraPermission()) {
            // startCamera only registers a listener on the main executor, so the binding that
            // needs cameraExecutor and weChatQRCode runs after onCreate returns, by which time
            // both are assigned below.
            startCamera()
        } else {
            // Request code 10 is the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 10)
        }

        cameraExecutor = Executors.newSingleThreadExecutor()

        weChatQRCode = WeChatQRCodeLoader.init(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code goes only to the superclass; a denial shows a toast and closes
        // the screen.
        if (requestCode == 10) {
            if (hasCameraPermission()) startCamera()
            else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        }
    }


    private fun hasCameraPermission(): Boolean {
        // True only when every entry in PERMISSIONS, here just CAMERA, is granted.
        return PERMISSIONS.all {
            ContextCompat.checkSelfPermission(
                baseContext, it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture, this)
        }, ContextCompat.getMainExecutor(this))
    }

    companion object {
        private const val TAG = "CameraXBasic"

        private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        /**
         * Runs when the companion is first initialized, so the native library is loaded before the
         * activity builds a detector.
         */
        init {
            // Used to load the 'wechatqrcodenative' library.
            System.loadLibrary("wechatqrcodenative")
        }

        /**
         * Static helper that reaches the activity through me; it runs on the main thread after the
         * provider future has completed, so get() does not block.
         */
        private fun bindCameraUseCases(
            cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
            me: ScanActivity
        ) {

            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            // Preview
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(me.binding.previewView.surfaceProvider)
            }

            // While the analyzer is busy, only the newest frame is kept and older ones are
            // dropped.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()

            // This callback runs on cameraExecutor, so the result is moved to the UI thread before
            // the view model sees it.
            me.qrCodeAnalyzer = QrCodeAnalyzer(
                me.applicationContext,
                me.weChatQRCode
            ) { width, height, outputs, points ->
                // outputs 二维码的内容
                if (outputs.isNotEmpty()) {
                    Log.d(TAG, "QRCode: $outputs")
                    me.runOnUiThread {
                        deliverResults(outputs, me)
                    }
                }
            }
            imageAnalyzer.setAnalyzer(me.cameraExecutor, me.qrCodeAnalyzer)


            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // A binding failure is only logged, leaving the screen without preview or scanning.
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()

                // Bind use cases to camera
                cameraProvider.bindToLifecycle(
                    me, cameraSelector, preview, imageAnalyzer
                )

            } catch (exc: Exception) {
                Log.e(TAG, "Use case binding failed", exc)
            }
        }

        /**
         * Only the first decoded string is used; string templating turns a null entry into the
         * text null.
         */
        private fun deliverResults(
            outputs: List<String?>, me: ScanActivity
        ) {
            Timber.d("scan-result ===== %s", "${outputs.first()}")
            me.viewModel.scanResultHandle("${outputs.first()}", me)
        }
    }

}
