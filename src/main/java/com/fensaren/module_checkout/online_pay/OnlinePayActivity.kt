/*
 * Shows the online payment screen in Compose, passes the routed payment fields to
 * OnlinePayViewModel to start payment, and listens on the shared EventBus for scanner events. A
 * scan-success event sets status 2 and creates an online order from the selected channel's method
 * id and the scanned barcode. A back-to-checkout event closes the screen. While the view model's
 * status code is positive, back presses only raise its creatingStatus flag, and destroying the
 * screen resets the bus value to null.
 */
package com.fensaren.module_checkout.online_pay

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.model.EventModel
import dagger.hilt.android.AndroidEntryPoint
import debug.DebugFlags
import event.EventBus
import kotlinx.coroutines.launch
import app.log.LogUtils
import qrcode.WeChatQRCodeLoader

/**
 * 在线支付页面 Activity
 */
@Route(path = "/module_checkout/online_pay")
@AndroidEntryPoint
class OnlinePayActivity : Hilt_OnlinePayActivity() {
    companion object {
        /**
         * Runs once, when the class is first initialized, so the native library is loaded before
         * any onCreate runs.
         */
        init {
            // WeChatQRCode 扫码识别库
            System.loadLibrary("wechatqrcodenative")
        }
    }

    /**
     * Stays 0 when no value is supplied, and is passed to startPayment unchanged.
     */
    @Autowired(name = "payablePrice")
    @JvmField
    var payablePrice: Long = 0

    @Autowired(name = "payType")
    @JvmField
    var payType: String = ""

    @Autowired(name = "orderId")
    @JvmField
    var orderId: String = ""

    @Autowired(name = "preCheckoutRecordId")
    @JvmField
    var preCheckoutRecordId: String = ""

    @Autowired(name = "checkoutRecordId")
    @JvmField
    var checkoutRecordId: String = ""



    val viewModel: OnlinePayViewModel by viewModels()

    override fun onBackPressed() {
        // A status above zero keeps the user on the screen and only sets creatingStatus; a status
        // of zero or below falls through to normal back handling.
        if (viewModel.statusCode > 0) {
            viewModel.creatingStatus.value = true
        } else {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { OnlinePayComposables() }

        // Assigned before startPayment is called below.
        viewModel.weChatQRCode = WeChatQRCodeLoader.init(this)

        // 开始支付
        viewModel.startPayment(payType, orderId, payablePrice, preCheckoutRecordId, checkoutRecordId)

        lifecycleScope.launch {
            EventBus.events.collect { eventData ->
                if (DebugFlags.isEnabled()) {
                    val event = if (eventData is EventModel) eventData.event ?: "" else eventData.toString()
                    LogUtils.writeLog(
                        "DEBUG.collected",
                        "<-- collected $event in ${LogUtils.buildCallStack()}",
                        debugOnly = true
                    )
                }
                try {
                    // Null values, such as the one onDestroy writes, are skipped.
                    eventData?.let {
                        when (eventData.event) {
                            "event_scan_success" -> {
                                viewModel.statusCode = 2
                                // Falls back to an empty string when no channel is selected.
                                val payType = viewModel.selectedChannel?.methodId ?: ""
                                // This cast throws if the data is not a String; the catch below
                                // logs the error, and collection goes on.
                                val barcode = eventData.data as String
                                viewModel.createOnlineOrder(payType, barcode, applicationContext)
                            }
                            "event_scan_back_to_checkout" -> {
                                finish()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Records the exception class, its message, the event's type and name, and the
                    // call stack.
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (eventData?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (eventData is EventModel) eventData.event else eventData.toString()),
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // Writes null, which the collector above ignores.
        EventBus.events.value = null
        super.onDestroy()
    }
}
