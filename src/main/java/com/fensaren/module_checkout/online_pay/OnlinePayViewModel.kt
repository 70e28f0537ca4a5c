/*
 * Drives an online payment screen. startPayment stores the order, amount and pay type and loads
 * the shop's payment channels. createOnlineOrder then asks the backend to create the payment and,
 * depending on the returned type, either loads a QR image for display or starts polling for a
 * scanned customer code. queryOnlinePay and queryCashierPay repeat once per second while
 * pollingAnimation is running and turn the result into the Compose status flags, a spoken message
 * and a notification, with statusCode deciding which flag an undecided end raises. The loaded QR
 * bitmap also feeds local and cloud printing, and paySuccess closes the activity and emits
 * checkout events.
 */
package com.fensaren.module_checkout.online_pay

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.viewModelScope
import app.bluetooth.PrintTaskSender
import app.common.util.EventLogger
import app.common.util.LocaleResolver
import app.common.util.PushNotificationUtils
import app.common.util.ShopUtil
import app.common.util.SoundUtils
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.events3.OrderEvents
import app.image.copyToArgb8888
import app.valvinor.PayScanEvents
import app.printer.helper.PrinterHelper
import coil.imageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.example.wechatqrcodenative.WeChatQRCode
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.module_common.ui.base.BaseActivity
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat

class OnlinePayViewModel(
    private val onlinePayRepository: OnlinePayRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository
) : PrinterBaseViewModel(shopRepository, printerRepository) {
    /**
     * Raw bitmap of the last QR image loaded by getImageBitmapByUrl; localPrint and cloudPrint do
     * nothing while it is null.
     */
    var qrCodeBitmap: Bitmap? = null
    /**
     * Must be assigned before cloudPrint runs with a loaded image, otherwise reading it throws
     * UninitializedPropertyAccessException inside the IO coroutine.
     */
    lateinit var weChatQRCode: WeChatQRCode

    // Payment States
    val creatingStatus = mutableStateOf(false)
    /** The payment arrived after the page gave up on it (PayLateDialog). */
    val lateStatus = mutableStateOf(false)
    /** Same state as [creatingStatus] (the leave-while-paying dialog). */
    val creatingOrder get() = creatingStatus
    /**
     * Raised by queryOnlinePay when polling ends without a final status while statusCode is 1.
     */
    val timeoutStatus = mutableStateOf(false)
    val pendingStatus = mutableStateOf(false)
    /**
     * Set when a query returns paid_finish; isOrderFinished is updated in the same step, so it is
     * current once this flag turns true.
     */
    val paidStatus = mutableStateOf(false)
    /**
     * Set on paid_fail, when a cashier query request fails, or when cashier polling ends undecided
     * with statusCode 2.
     */
    val failedStatus = mutableStateOf(false)
    val checking = mutableStateOf(false)
    /**
     * queryOnlinePay clears it at the end of each run, whatever the outcome.
     */
    val loadingStatus  = mutableStateOf(false)
    // Payment Info
    var payType = ""
        private set
    /**
     * orderId, payType, price and preCheckoutRecordId are written only by startPayment, so it must
     * run before createOnlineOrder or either query, which send these values to the backend.
     */
    var orderId = ""
        private set
    /**
     * Amount in minor units: the success message divides it by 100, so 1250 is announced as 12.5.
     */
    var price: Long = 0L
        private set

    var preCheckoutRecordId: String = ""
        private set

    /**
     * Server text from a paid_fail result (empty if none was sent), or the literal Failed when a
     * cashier query request itself fails.
     */
    val failReason = mutableStateOf("")
    // merchantId
    var merchantId = ""
    /**
     * get bitmap from url
     */
    fun getImageBitmapByUrl(url: String, context: Context) {
        // loadState becomes Completed either way; a failed load leaves qrCodeBitmap and
        // qrCodeImage unchanged.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Hardware bitmaps are disabled so the pixels can be read later for printing and
                // for the OpenCV conversion in cloudPrint.
                val request = ImageRequest.Builder(context)
                    .data(url)
                    .allowHardware(false)
                    .build()

                val result = context.imageLoader.execute(request)
                when (result) {
                    is SuccessResult -> {
                        // Assumes the loader returned a BitmapDrawable; any other drawable type
                        // throws ClassCastException here.
                        val bitmap = (result.drawable as android.graphics.drawable.BitmapDrawable).bitmap
                        qrCodeBitmap = bitmap
                        qrCodeImage.value = bitmap.asImageBitmap() // 更新 Compose 状态
                        loadState.value = LoadState.Completed
                    }

                    is ErrorResult -> {
                        loadState.value = LoadState.Completed
                    }
                }
            }
        }
    }

    // Payment Channels
    val paymentChannels = SnapshotStateList<PaymentChannelModel>()
    fun getPaymentChannel() {
        viewModelScope.launch {
            // merchantId is refreshed from the shop on every call before the channel request uses
            // it.
            merchantId = ShopUtil.getShopId2(shopRepository)
            val languageCode = LocaleResolver.getDefaultLocale().language
            val result = onlinePayRepository.getPaymentChannel(merchantId, payType, languageCode)
            // The list is replaced only on success; on failure the previous channels stay and a
            // pay_failed toast is shown.
            if (result.isSuccess) {
                paymentChannels.clear()
                result.getOrNull()?.items?.forEach {
                    paymentChannels.add(it)
                }
            }
            if (result.exceptionOrNull() != null) {
                ToastHelper.showErrorRes(R.string.pay_failed)
            }
        }
    }

    fun startPayment(payType: String, orderId: String, price: Long, preCheckoutRecordId: String, checkoutRecordId: String) {
        // Resetting to 0 means an undecided end of polling raises neither timeout nor failure
        // until createOnlineOrder sets a new code.
        statusCode = 0
        this.payType = payType
        this.orderId = orderId
        this.preCheckoutRecordId = preCheckoutRecordId
        this.checkoutRecordId = checkoutRecordId
        this.price = price
        getPaymentChannel()
    }
    // isOrderFinished
    var isOrderFinished  = false

    /**
     * finish activity
     */
    fun paySuccess(activity: BaseActivity) {
        viewModelScope.launch {
            // isOrderFinished comes from the last paid_finish result. When it is false only the
            // split-checkout event is sent; when true the activity closes before the pay-success
            // and order-checkout events are emitted.
            if(!isOrderFinished) {
                PayScanEvents.events.emitWithDebugLog(EventModel("online_split_checkout"))
                finishActivity(activity)
                return@launch
            }
            finishActivity(activity)
            PayScanEvents.events.emitWithDebugLog(EventModel("online_pay_success"))
            OrderEvents.events.emitWithDebugLog(EventModel("event_current_order_checkout_success", ""))
        }
    }

    /**
     * Retries by recursion inside the caller's coroutine, so the caller stays suspended until a
     * final status, a request failure, or the end of the polling window.
     */
    suspend fun queryCashierPay() {
        val shopId = ShopUtil.getShopId2(shopRepository)
        val result = onlinePayRepository.getPaymentDirectResult(orderId, shopId, preCheckoutRecordId)
        if (result.isSuccess) {
            val paymentStatus = result.getOrNull()?.paymentStatus
            if(paymentStatus == "paid_finish"){
                paidStatus.value = true
                isOrderFinished = result.getOrNull()?.is_order_finished() == true
                // Pattern 0.## drops trailing zeros: price 1999 gives 19.99, 500 gives 5.
                val price = DecimalFormat("0.##").format(this.price / 100.0)
                // The message is spoken and also posted as a notification; one brand word in it is
                // swapped for another first (case-sensitive).
                val txt = StringResUtils.getFormattedString(R.string.pay_success_text, price).replace("OrderPin","SwipeSaverPOS",false)
                SoundUtils.playVoiceBroadcast(txt)
                PushNotificationUtils.showNotification(txt)
                return
            }else if(paymentStatus == "paid_fail") {
                failedStatus.value = true
                failReason.value = result.getOrNull()?.failReason ?: ""
                return
            }
            // Undecided status: while pollingAnimation runs, wait one second and ask again. Once
            // it stops, failure is raised only if statusCode is 2; otherwise the loop ends
            // silently.
            if(pollingAnimation.isRunning){
                delay(1000)
            }else{
               if(statusCode == 2) {
                   failedStatus.value = true
               }
               return
            }
            queryCashierPay()
        } else {
            failedStatus.value = true
            failReason.value = "Failed"
        }
    }
    /**
     * query online pay
     */
    fun queryOnlinePay() {
        // Each retry launches a fresh coroutine after a one-second delay, so every attempt is its
        // own job in viewModelScope and stops when the scope is cancelled.
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = onlinePayRepository.getPaymentDirectResult(orderId, shopId,preCheckoutRecordId)
            if (result.isSuccess) {
                val paymentStatus = result.getOrNull()?.paymentStatus
                if(paymentStatus == "paid_finish"){
                    paidStatus.value = true
                    isOrderFinished = result.getOrNull()?.is_order_finished() == true
                    val price = DecimalFormat("0.##").format(this@OnlinePayViewModel.price / 100.0)
                    val txt = StringResUtils.getFormattedString(R.string.pay_success_text, price).replace("OrderPin","SwipeSaverPOS",false)
                    SoundUtils.playVoiceBroadcast(txt)
                    PushNotificationUtils.showNotification(txt)
                }else if(paymentStatus == "paid_fail") {
                    failedStatus.value = true
                    failReason.value = result.getOrNull()?.failReason ?: ""
                }else{
                    // Pending results and failed requests are both retried while pollingAnimation
                    // runs. After it stops, timeout is shown only when statusCode is 1, as set by
                    // the merchant QR flow.
                    if(pollingAnimation.isRunning){
                        delay(1000)
                        queryOnlinePay()
                    }else{
                        if(statusCode == 1) {
                            timeoutStatus.value = true
                        }
                    }
                }
            } else if (pollingAnimation.isRunning) {
                delay(1000)
                queryOnlinePay()
            } else if (statusCode == 1) {
                timeoutStatus.value = true
            }
            // Runs after every attempt, including ones that only scheduled a retry.
            loadingStatus.value = false
        }
    }
    override fun localPrint(printer: PrinterEntity) {
        viewModelScope.launch {
            // Nothing is printed until a QR image has loaded; the bitmap is sent first and the
            // local device prepared afterwards.
            qrCodeBitmap?.let {
                PrintTaskSender.sendBitmap(it, sn = printer.sn, brand = printer.printer_brand)
                // prepare local printer
                PrinterHelper.prepareDevice(printer.sn, printer.printer_brand, printer.printer_mode)
            }
        }
    }
    public fun  finishActivity(activity: BaseActivity) { activity.finish() }

    /**
     * cloud print
     */
    override fun cloudPrint(printerId: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // select printer qr code to print
                val bitmap = qrCodeBitmap ?: return@withContext
                // Only a distinct copy is recycled below, so the original bitmap stays usable for
                // later prints.
                val temp = copyToArgb8888(bitmap)
                // A four-channel 8-bit Mat matches the RGBA pixels that Utils.bitmapToMat writes
                // into it.
                val mat = Mat(temp.width, temp.height, CvType.CV_8UC4)
                Utils.bitmapToMat(temp, mat)
                val points = ArrayList<Mat>()
                val results = weChatQRCode.detectAndDecode(mat, points)
                // Native Mat memory is released right after decoding instead of waiting for
                // garbage collection.
                mat.release()
                points.forEach { it.release() }
                if (temp !== bitmap) temp.recycle()
                EventLogger.sendEventLog("QRCode", "QRCode ===" + results)
                // The first decoded QR text is sent as the order id for cloud printing; if no code
                // is found, nothing is printed.
                val orderId = results.getOrNull(0) ?: return@withContext
                cloudPrintQRCode(
                    ShopUtil.getShopId2(shopRepository),
                    printerId,
                    orderId
                );
            }
        }
    }

    private var checkoutRecordId: String = "";
    /**
     * Selects what an undecided end of polling means: 0 from startPayment raises nothing, 1 from
     * the merchant QR flow raises timeout, and queryCashierPay raises failure only at 2.
     */
    var statusCode by mutableStateOf(0);
    var selectedChannel by mutableStateOf<PaymentChannelModel?>(null);
    /**
     * Last successful create response; its returnType chooses between QR display and payment-code
     * polling.
     */
    var createOrderModel by mutableStateOf<CreateOnlinePayModel?>(null)
    /**
     *  createOnlineOrder
     */
    fun createOnlineOrder(methodId: String, authorizationCode: String = "", context: Context) {
        viewModelScope.launch {
            val merchantName = ShopUtil.getShopName(shopRepository)
            // Relies on orderId and preCheckoutRecordId stored by startPayment.
            val pay = onlinePayRepository.createOnlinePay(orderId, methodId, merchantName, authorizationCode = authorizationCode, preCheckoutRecordId = preCheckoutRecordId)
            if (pay.isSuccess) {
                pay.getOrNull()?.let {
                    createOrderModel = it
                    val returnType = createOrderModel?.returnType
                    // For qr_code, the returned URL is loaded as the QR image; only merchantQRCode
                    // payments then set statusCode to 1 and start queryOnlinePay after one second.
                    // The image load runs in its own coroutine, so polling does not wait for it.
                    if (returnType == "qr_code") {
                        loadState.value = LoadState.Loading
                        val qrCodeUrl = createOrderModel?.returnValue ?: ""
                        getImageBitmapByUrl(qrCodeUrl, context)
                        viewModelScope.launch {
                            // qr
                            if (payType == "merchantQRCode") {
                                statusCode = 1
                                delay(1000)
                                queryOnlinePay()
                            }
                        }
                        return@let
                    } else if (returnType == "payment_code") {
                        if (payType == "customerQRCode") {
                            viewModelScope.launch {
                                delay(500)
                                queryCashierPay()
                            }
                            return@let
                        }
                    }
                }
            }
            // Only a failed request shows the toast; a successful response with an unhandled
            // return type is silent.
            if (pay.exceptionOrNull() != null) {
                ToastHelper.showErrorRes(R.string.pay_failed)
            }
        }
    }
    // Resource
    var qrPayload: String = ""
    /**
     * Compose copy of qrCodeBitmap, written together with it in getImageBitmapByUrl.
     */
    var qrCodeImage: MutableState<ImageBitmap?> = mutableStateOf(null)
        private set
    /**
     * Set to Loading when a QR payment is created and back to Completed when its image load ends,
     * whether it succeeded or not.
     */
    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
        private set
    /**
     * Acts as the polling window: both query loops keep retrying only while this animation is
     * running, so its duration bounds how long an undecided payment is polled.
     */
    val pollingAnimation = Animatable(0f, Float.VectorConverter)
}
