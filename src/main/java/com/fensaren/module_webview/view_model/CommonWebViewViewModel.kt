/*
 * Backs a web page's bridge calls: it answers user-info, session, language and logout requests,
 * and runs the print jobs for reports, shift reports, shift settlements and temporary table codes.
 * Each print entry point shows a loading toast and fetches its data from a repository. It then
 * starts a coroutine that calls bluetoothPrint with a per-printer lambda and, after that, syncs a
 * print record through CloudPrinterRepository on the IO dispatcher. Flags set along the way choose
 * between a success action, which sets loadingState to true, and a fail action, which shows the
 * "printing" toast. The callback field holds one pending bridge answer, which notifyCallback sends
 * once and then clears.
 */
package com.fensaren.module_webview.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.uni_app.view_model.DataProtocolViewModel
import com.fensaren.module_webview.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.webbridge.packResponse
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import org.json.JSONObject
import login.LoginService
import login.nav.LoginNavigator

/**
 * Only userRepository, shopRepository and printerRepository go to DataProtocolViewModel. The
 * internal repositories are reached directly by helper classes in this module, and the private
 * ones through the accessor methods near the end.
 */
@StabilityInferred(parameters = 0)
class CommonWebViewViewModel(
    userRepository: UserRepository,
    shopRepository: ShopRepository,
    printerRepository: PrinterRepository,
    internal val cashBoxRepository: CashBoxRepository,
    private val reportRepository: ReportRepository,
    internal val changeScheduleRepository: ChangeScheduleRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    internal val tableRepository: TableRepository,
    private var loginService: LoginService,
) :
    DataProtocolViewModel(
        userRepository = userRepository,
        shopRepository = shopRepository,
        printerRepository = printerRepository

    ) {

    /**
     * Nothing in this class resets it to false. Every success path and both null-data paths set it
     * to true.
     */
    val loadingState = mutableStateOf(false)
    /**
     * Holds the shop id written by getUserInfo. Helpers read it through messageStateOf.
     */
    private val messageState = mutableStateOf("")


    /**
     * Holds at most one pending answer. setCallback replaces it without invoking the old one, and
     * notifyCallback clears it after use, so a second notify with no new setCallback is dropped.
     */
    private var callback: ((Any) -> Unit)? = null

    /**
     * The shop id is stored in messageState before the user data is queried. The callback receives
     * the map wrapped by packResponse, and it runs on the viewModelScope coroutine.
     */
    fun getUserInfo(callback: (JSONObject) -> Unit) {
        viewModelScope.launch {
            messageState.value = ShopUtil.getShopId2(shopRepository)
            var map = queryUserInfo()
           callback(  packResponse(data =  map))
        }

    }


    /**
     * The parameter type accepts null values, which still fits the (Any) -> Unit field because a
     * function taking Any? can take any Any. Passing null clears the pending answer.
     */
    fun setCallback(resultCallback: ((Any?) -> Unit)?) {
        this.callback  = resultCallback
    }

    /**
     * Any exception from the reload check is reported as false, so the page sees an invalid
     * session rather than an error.
     */
    fun checkSessionValid(resultCallback: (Boolean) -> Unit) {
        viewModelScope.launch {
            var isSuccess = try {
                loginService.reloadCheckAwait()
            } catch (e: Exception) {
                false
            }
            resultCallback(isSuccess)
        }
    }


    /**
     * The language applied inside the app takes precedence over the app context's language. The
     * check looks for the substring "iw", which java.util.Locale reports as the language code for
     * Hebrew. If anything throws, the method returns true.
     */
    fun isHebrewLanguage(): Boolean {
        return try {
            var currentLanguage = if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language.lowercase(Locale.getDefault())
            } else {
                LanguageUtils.getAppContextLanguage().language.lowercase(Locale.getDefault())
            }
            currentLanguage.contains("iw")
        } catch (e: Exception) {
            true
        }
    }


    /**
     * Navigation to login happens only after logout returns, inside the same coroutine.
     */
    fun logout() {
        viewModelScope.launch {
            loginService.logout()
            LoginNavigator.navigateToLogin(true)
        }
    }


    /**
     * Prints a shift settlement via Bluetooth, then syncs the cloud record. Worked cases: a
     * Bluetooth print went out and the cloud reports not bound leads to success. No Bluetooth
     * return, a Bluetooth failure and a cloud error that is neither type leads to success. A
     * successful cloud sync sets blueNoset, which rules out both branches, so fail() runs.
     */
    private fun newPintShiftSettlement(
        shopId: String,
        settlementSn: String,
        isSyncOperation: Boolean,
        model: ShiftSettlementModel,
        productSkus: List<ProductSkuModel>,
        success: () -> Unit,
        fail: () -> Unit
    ) {
        viewModelScope.launch {
            var blueRet: Boolean = false
            var blueUr: Boolean = false
            var blueNoset: Boolean = false
            var cloudOffline: Boolean = false
            var cloudNoSet: Boolean = false
            // A failed currency lookup leaves the symbol as an empty string, and printing still
            // goes ahead.
            val currencyResult = printerRepository
                .getCustomCurrencySymbol(ShopUtil.getShopId2(shopRepository))
            val currencySymbol = currencyResult.getOrNull()?.getCurrencyByStatus() ?: ""

            // The first lambda sets blueRet, the second sets blueUr, and the third is handed each
            // printer to print on.
            bluetoothPrint(
                shopId,
                "report",
                "report",
                null,
                { blueRet = true },
                { blueUr = true },
                {
                    printerRepository.printReportShiftV3(it,
                        model,
                        productSkus,
                        currencySymbol
                    )
                }
            )
            // The cloud sync starts only after bluetoothPrint returns, so all Bluetooth flags are
            // final before the cloud result is read.
            var cloudResult = withContext(context = Dispatchers.IO) {
                cloudPrinterRepository.syncReportShiftPrintRecord(
                    shopId,
                    settlementSn,
                    isSyncOperation
                )
            }
            if (cloudResult.isSuccess) {
                blueNoset = true
                ToastHelper.showInfoRes(R.string.printer_printing)
            } else {
                // Only CloudPrintOffline and CloudPrintNotBind set a flag. Any other exception, or
                // a missing one, leaves both cloud flags false.
                val exception = cloudResult.exceptionOrNull()
                exception?.let {
                    if (it is CloudPrintOffline) {
                        cloudOffline = true
                    } else if (it is CloudPrintNotBind) {
                        cloudNoSet = true
                    }
                }
            }
            // Pick the callback from the combined bluetooth and cloud print outcome
            if (blueRet && (cloudNoSet || cloudOffline)) {
                success()
                return@launch
            }
            // A case with no Bluetooth return: it succeeds when Bluetooth failed or the cloud is
            // offline, unless the cloud sync succeeded.
            if (!blueRet && (blueUr || cloudOffline) && !blueNoset) {
                success()
                return@launch
            }
            fail()
        }
    }

    /**
     * Has the same decision as newPintShiftSettlement. The cloud failures it checks are
     * CloudPrinterOfflineException and CloudPrinterEmptyException, and the record is matched by
     * originalId, the time range and the report types.
     */
    private fun newPrintReport(
        originalId: String,
        shopId: String,
        shopName: String,
        startTime: Long,
        endTime: Long,
        model: ReportPrintDataV3Model,
        reportTypes: List<String>,
        success: () -> Unit,
        fail: () -> Unit
    ) {
        viewModelScope.launch {
            var blueRet: Boolean = false
            var blueUr: Boolean = false
            var notSetBluetooth: Boolean = false
            var cloudOffline: Boolean = false
            var cloudNoSet: Boolean = false

            val currencyResult = printerRepository
                .getCustomCurrencySymbol(ShopUtil.getShopId2(shopRepository))
            val currencySymbol = currencyResult.getOrNull()?.getCurrencyByStatus() ?: ""

            bluetoothPrint(
                shopId,
                "report",
                "report",
                null,
                { blueRet = true },
                { blueUr = true },
                {
                    printerRepository.printReportV3(it,
                        shopName,
                        startTime,
                        endTime,
                        model,
                        reportTypes,
                        currencySymbol
                    )
                }
            )

            // The sync runs on the IO dispatcher and only after the Bluetooth pass has finished.
            var cloudResult = withContext(context = Dispatchers.IO) {
                cloudPrinterRepository.syncReportPrintRecordFailed(
                    originalId,
                    startTime,
                    endTime,
                    reportTypes
                )
            }
            if (cloudResult.isSuccess) {
                notSetBluetooth = true
                ToastHelper.showInfoRes(R.string.printer_printing)
            } else {
                val exception = cloudResult.exceptionOrNull()
                exception?.let {
                    if (it is CloudPrinterOfflineException) {
                        cloudOffline = true
                    } else if (it is CloudPrinterEmptyException) {
                        cloudNoSet = true
                    }
                }
            }
            // Example: blueRet true with CloudPrinterEmptyException leads to success(). blueRet
            // true with a successful sync sets notSetBluetooth, and neither branch matches, so
            // fail() runs.
            if (blueRet && (cloudNoSet || cloudOffline)) {
                success()
                return@launch
            } else if (!blueRet && (blueUr || cloudOffline) && !notSetBluetooth) {
                success()
                return@launch
            }
            fail()
        }
    }


    /**
     * Uses the same flag logic as the other print helpers, written as one if/else chain with no
     * early return. The cloud record is keyed by shopId, shiftId and reportTypes.
     */
    private fun newPrintShiftReport(
        shopId: String, shiftId: String, model: PrintShiftDetailModel,
        reportTypes: List<String>,
        success: () -> Unit, fail: () -> Unit
    ) {
        viewModelScope.launch {
            var isBluetoothReady = false
            var isBluetoothPrintFailed = false
            var isCloudNotBoundError = false
            var isCloudOfflineError = false
            var isBluetoothInitialized = false

            // The currency lookup is chained in one expression. An empty symbol is used when the
            // lookup fails or returns nothing.
            val currencySymbol = printerRepository
                .getCustomCurrencySymbol(ShopUtil.getShopId2(shopRepository)).getOrNull()
                ?.getCurrencyByStatus() ?: ""
            bluetoothPrint(
                shopId,
                "report",
                "report",
                null,
                { isBluetoothReady = true },
                { isBluetoothPrintFailed = true },
                {
                    printerRepository.printShiftReportV3(it,
                        detail = model,
                        reportType = reportTypes,
                        currencySymbol = currencySymbol
                    )
                }
            )
            val cloudResult = withContext(context = Dispatchers.IO) {
                cloudPrinterRepository.syncShiftReportPrintRecord(shopId, shiftId, reportTypes)
            }
            if (cloudResult.isSuccess) {
                isBluetoothInitialized = true
                ToastHelper.showInfoRes(R.string.printer_printing)
            } else {
                val cloudException = cloudResult.exceptionOrNull()
                if (cloudException != null) {
                    if (cloudException is CloudPrintOffline) {
                        isCloudOfflineError = true
                    } else if (cloudException is CloudPrintNotBind) {
                        isCloudNotBoundError = true
                    }
                }
            }
            if (isBluetoothReady && (isCloudNotBoundError || isCloudOfflineError)) {
                success()
            } else if (!isBluetoothReady && (isBluetoothPrintFailed || isCloudOfflineError) && !isBluetoothInitialized) {
                success()
            } else {
                fail()
            }
        }
    }

    /**
     * The context argument is not used. The call only pulls and updates the cash box configs.
     */
    fun getAppContext(context: Context) {
        viewModelScope.launch {
            cashBoxRepository.pullAndUpdateConfigs()
        }
    }


    /**
     * With no pending callback this does nothing. Otherwise it sends code, msg and data once
     * through packResponse and drops the callback so it cannot fire twice.
     */
    fun notifyCallback(code: Int = 0, msg: String = "", data: Map<String, Any?>? = null) {
        callback?.let {
            it(packResponse(code, msg, data))
        }
        callback = null
    }

    /**
     * && binds tighter than ||, so this reads (universal brand and Hebrew) or bitmap mode.
     * Example: brand "universal", English language and mode "bitmap" still gives true through the
     * second operand.
     */
    private fun isNeedPrintAsBImage(printer: PrinterEntity): Boolean {
        return printer.printer_brand == "universal" &&
                isHebrewLanguage() ||
                printer.printer_mode == "bitmap"
    }

    /**
     * Report data is fetched for the range, and on success it is handed to newPrintReport. Either
     * way the result is reported by a toast or by loadingState.
     */
    fun printReport(
        shopId: String, shopName: String, startDate: Long, endDate: Long, reportTypes: List<String>
    ) {
        ToastHelper.showLoading()
        viewModelScope.launch {
            val result = reportRepository.getReportPrintDataV3(
                shopId,
                startDate,
                endDate,
                reportTypes
            )
            if (result.isSuccess) {
                // shopId is passed as both originalId and shopId.
                newPrintReport(shopId,shopId,shopName,startDate,endDate,result.getOrThrow(),reportTypes,{
                    loadingState.value = true
                },{
                    ToastHelper.showInfoRes(R.string.printer_printing)
                })
            }

            if (result.isFailure) {
                ToastHelper.showFailure()
            }
        }
    }

    /**
     * A successful fetch that returns null still sets loadingState to true, without printing
     * anything.
     */
    fun printShiftReport(shopId: String, shiftId: String, reportTypes: List<String>) {
        ToastHelper.showLoading()
        viewModelScope.launch {
            val result = changeScheduleRepository.getShiftPrintDetail(shiftId)
            if (result.isSuccess) {
                result.getOrNull()?.let { it ->
                    newPrintShiftReport(shopId, shiftId, it, reportTypes, {
                        loadingState.value = true
                    }, {
                        ToastHelper.showInfoRes(R.string.printer_printing)
                    })
                }
                if (result.getOrNull() == null) {
                    loadingState.value = true
                }

            }

            if (result.isFailure) {
                ToastHelper.showFailure()
            }
        }
    }

    /**
     * Two fetches run one after the other on the IO dispatcher: first the settlement detail, then
     * the sold dishes. Only the first decides whether printing happens.
     */
    fun printShiftSettlement(shopId: String, shiftSettlementId: String, isSyncOperation: Boolean) {
        ToastHelper.showLoading()
        viewModelScope.launch {
            val shopSymbolResult = withContext(context = Dispatchers.IO) {
                changeScheduleRepository.getShiftSettlementDetail(
                    shopId,
                    shiftSettlementId,
                    isSyncOperation
                );
            }
            val shiftSoldDishesResult = withContext(context = Dispatchers.IO) {
                changeScheduleRepository.getShiftSoldDishes(
                    shopId,
                    shiftSettlementId,
                    isSyncOperation
                )
            }
            var productSkus: List<ProductSkuModel> = emptyList()
            // A failed sold-dishes fetch leaves productSkus empty, and the settlement still prints
            // without item lines.
            if (shiftSoldDishesResult.isSuccess) {
                productSkus = shiftSoldDishesResult.getOrNull()?.items.orEmpty()
            }

            if (shopSymbolResult.isSuccess) {
                shopSymbolResult.getOrNull()?.let {
                    newPintShiftSettlement(
                        shopId,
                        shiftSettlementId,
                        isSyncOperation,
                        it,
                        productSkus,
                        success = {
                            loadingState.value = true
                        },
                        fail = {
                            ToastHelper.showInfoRes(R.string.printer_printing)
                        }
                    )
                }
                // A successful but null settlement sets loadingState to true without printing.
                if (shopSymbolResult.getOrNull() == null) {
                    loadingState.value = true
                }
            }

            if (shopSymbolResult.isFailure) {
                ToastHelper.showFailure()
            }
        }
    }

    /**
     * Uses the same Bluetooth-then-cloud decision as the helpers above, but applies the outcome
     * inline. It passes true as bluetoothPrint's fourth argument, where the report jobs pass null.
     */
    fun printTemporaryCode(shopId: String, code: String, data: Map<String, Any?>) {
        ToastHelper.showLoading()
        viewModelScope.launch {
            var isReturned = false
            var isNotConnected = false
            var isOffline = false
            var isNotSet = false
            var isPrinted = false

            bluetoothPrint(
                shopId,
                "temporary_table_code",
                "temporary_table_code",
                true,
                { isReturned = true },
                { isNotConnected = true },
                {
                    // A failed table-code print becomes null through getOrNull, so this lambda's
                    // own error is not passed on.
                    tableRepository.printTemporaryCodeMutable(shopId = shopId, data, it).getOrNull()
                }
            )

            // Cloud sync for the code happens only after the Bluetooth pass.
            val codePrintResult = withContext(context = Dispatchers.IO) {
                cloudPrinterRepository.syncCodePrintRecordFailed(shopId, code)
            }

            if (codePrintResult.isSuccess) {
                isPrinted = true
                ToastHelper.showInfoRes(R.string.printer_printing)
            } else {
                val error = codePrintResult.exceptionOrNull()
                if (error != null) {
                    if (error is CloudPrintOffline) {
                        isOffline = true
                    } else if (error is CloudPrintNotBind) {
                        isNotSet = true
                    }
                }
            }

            // Example: Bluetooth returned and the cloud reports CloudPrintNotBind, which sets
            // loadingState. A successful cloud sync sets isPrinted, so it falls through to the
            // toast.
            if (isReturned && (isNotSet || isOffline)) {
                loadingState.value = true
            } else if (!isReturned && (isNotConnected || isOffline) && !isPrinted) {
                loadingState.value = true
            } else {
                ToastHelper.showInfoRes(R.string.printer_printing)
            }
        }
    }

    // Members the bridge handlers (WebPageFragment) and this package's print helpers use.

    /** Shows the print outcome to the cashier (widget.FunctionContext): true once printing went out. */
    val functionState get() = loadingState

    /** Keeps [callback] to answer the page's NFC read when the card number arrives ([notifyCallback]). */
    fun readNfc(callback: (Any) -> Unit) {
        // A null result is replaced by packResponse() with its defaults, so the page's callback
        // never receives null.
        setCallback { callback(it ?: packResponse()) }
    }

    /** Answers the waiting bridge call with success and [body] as its data. */
    fun notifyCallback(body: Map<String, Any?>) = notifyCallback(data = body)

    /**
     * Exposes private state to helper classes in this module, such as the per-printer print
     * coroutines.
     */
    internal fun messageStateOf() = messageState

    internal fun getShopRepository(): ShopRepository = shopRepository

    internal fun cloudPrinterRepositoryOf(): CloudPrinterRepository = cloudPrinterRepository

    internal fun changeScheduleRepositoryOf(): ChangeScheduleRepository = changeScheduleRepository

    /**
     * Gives helpers the same bitmap-or-text rule that isNeedPrintAsBImage applies.
     */
    internal fun checkNeedsBitmapPrint(printer: PrinterEntity): Boolean = isNeedPrintAsBImage(printer)

    /** The page's temporary-code print request, whose data arrives as a JSON map. */
    @JvmName("printTemporaryCodeOfMap")
    fun printTemporaryCode(shopId: String, code: String, data: Map<*, *>) =
        printTemporaryCode(shopId, code, data.entries.associate { (key, value) -> key.toString() to value })

    /** The signed-in user, shop and device data the web pages ask for (DataProtocolViewModel). */
    private suspend fun queryUserInfo(): Map<String, Any> = getUserInfo()

    // One printer's part of a print request (bluetoothPrint calls it per printer): text or bitmap
    // output as the printer needs.

    private suspend fun PrinterRepository.printReportShiftV3(
        printer: PrinterEntity,
        model: ShiftSettlementModel,
        productSkus: List<ProductSkuModel>,
        currencySymbol: String,
    ) = ShiftSettlementPrintCoroutine(this@CommonWebViewViewModel, model, productSkus, currencySymbol).invoke(printer)

    /**
     * Each call builds a new PrintReportPrinterCoroutine bound to this view model and runs it for
     * the one printer.
     */
    private suspend fun PrinterRepository.printReportV3(
        printer: PrinterEntity,
        shopName: String,
        startTime: Long,
        endTime: Long,
        model: ReportPrintDataV3Model,
        reportTypes: List<String>,
        currencySymbol: String,
    ) = PrintReportPrinterCoroutine(this@CommonWebViewViewModel, shopName, startTime, endTime, model, reportTypes, currencySymbol)
        .invoke(printer)

    /**
     * Each call builds a new PrintShiftReportPrinterCoroutine for the given printer. The shift
     * detail and currency symbol are passed unchanged.
     */
    private suspend fun PrinterRepository.printShiftReportV3(
        printer: PrinterEntity,
        detail: PrintShiftDetailModel,
        reportType: List<String>,
        currencySymbol: String,
    ) = PrintShiftReportPrinterCoroutine(this@CommonWebViewViewModel, detail, reportType, currencySymbol).invoke(printer)

    /** Prints the temporary table code on [printer] with the shop's template; data keys without a value are left out. */
    private suspend fun TableRepository.printTemporaryCodeMutable(
        shopId: String,
        data: Map<String, Any?>,
        printer: PrinterEntity,
    ): Result<Unit> = runCatching {
        // The unchecked cast to Map<String, Any> holds only because null values were filtered out
        // just before. runCatching turns any throw into a failed Result.
        @Suppress("UNCHECKED_CAST")
        printTemporaryCodeSuspend(this@CommonWebViewViewModel, shopId, data.filterValues { it != null } as Map<String, Any>, printer)
    }
}
