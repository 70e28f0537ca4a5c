/*
 * Sits between the printer screens and printing code and two sources: the printer and print-work
 * DAOs, and the remote PrinterApi. Local lookups return entities or LiveData. Each remote call
 * builds a parameter map, switches to Dispatchers.IO and turns the response code into a Kotlin
 * Result, wrapping failures in CommonApiException or a cloud-print exception. queryContentAndPrint
 * chains two remote calls, print content and then receipt template, before handing both to
 * PrinterJobDispatcher. Template details are kept in the shared DishSettingSpacers.cache map, so
 * repeat requests for a cached shop and template type skip the network.
 */
package com.fensaren.data.printer.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.log.LogUtils
import app.printer2.StarPrinterManager
import app.bluetooth.PrinterService
import app.database.dao.PrintWorkDao
import app.database.dao.PrinterDao
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.model.UploadPrinterModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import app.util.LanguageUtil
import print.template.PrinterJobDispatcher
import printer.api.PrinterApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The DAOs and the API are injected; printerApi is internal and printerWorkDao public, so other
 * code can reach them directly as well as through these methods.
 */
class PrinterRepository(
    private val printerDao: PrinterDao,
    internal val printerApi: PrinterApi,
    val printerWorkDao: PrintWorkDao,
) {
    /**
     * Uses !! on the DAO result, so an id with no stored row throws NullPointerException instead
     * of returning null.
     */
    suspend fun getPrinterById(id: Int): PrinterEntity {
        return printerDao.findPrinterById(id)!!
    }

    /**
     * Passes both shop and serial number to the DAO and returns its nullable result unchanged.
     */
    suspend fun getPrinterBySn(shopId: String, sn: String): PrinterEntity? {
        return printerDao.findPrinterBySn(shopId, sn)
    }


    /**
     * Filters by the command type string "tspl"; null rows from the DAO are dropped so callers get
     * a list of non-null entities.
     */
    suspend fun getTsplPrinters(shopId: String): List<PrinterEntity> {
        return printerDao.listPrintersByShopAndCommandType(shopId, "tspl").filterNotNull()
    }
    /**
     * Same as getTsplPrinters but for command type "universal_receipt".
     */
    suspend fun getUniversalReceiptPrinters(shopId: String): List<PrinterEntity> {
        return printerDao.listPrintersByShopAndCommandType(shopId, "universal_receipt").filterNotNull()
    }

    /**
     * LiveData.map runs on every emission and turns a null list into an empty one; unlike
     * observePrinters, elements are not passed through filterNotNull.
     */
    fun observeUniversalReceiptPrinters(shopId: String): LiveData<List<PrinterEntity>> {
        return printerDao.observePrintersByCommandType(shopId, "universal_receipt").map { it.orEmpty() }
    }

    /**
     * One-shot read of all printers in the shop with null rows removed; observePrinters is the
     * live counterpart.
     */
    suspend fun getPrinters(shopId: String): List<PrinterEntity> {
        return printerDao.listPrintersByShop(shopId).filterNotNull()
    }

    /**
     * Each emission is normalised twice: a null list becomes empty, then null elements are
     * removed.
     */
    fun observePrinters(shopId: String): LiveData<List<PrinterEntity>> {
        return printerDao.observePrintersByShop(shopId).map { it.orEmpty().filterNotNull() }
    }


    suspend fun savePrinter(printer: PrinterEntity) {
        printerDao.insertPrinter(printer)
    }

    /**
     * Removes a printer by numeric id, then tears down its runtime state in order: database row,
     * connection, cached status, Star registration and optionally its queued print works.
     * deletePrintWork is nullable and only true triggers the last step.
     */
    suspend fun deletePrinter(
        printerId: Int,
        shopId: String,
        printer: PrinterEntity? = null,
        deletePrintWork: Boolean? = false,
    ) {
        printerDao.deletePrinterById(printerId)
        // The connection is keyed by serial number when a PrinterEntity is passed, otherwise by
        // the id as text; e.g. printer = null and printerId = 7 disconnects "7".
        val deviceId = printer?.sn ?: printerId.toString()
        PrinterService.disconnect(deviceId)
        // The status and Star entries are keyed by the id as text, even when deviceId came from
        // the sn.
        PrinterStatusManager.lazyInstance.deletePrintState(printerId.toString())
        // The brand is read from the entity, so a call without printer never removes a Star
        // registration.
        if (printer?.printer_brand == "star") {
            StarPrinterManager.removePrinter(printerId.toString(), printer.printer_type)
        }
        // Print works are matched using printerId.toString() as the printer key.
        if (deletePrintWork == true) {
            printerWorkDao.deleteByPrinterAndShop(printerId.toString(), shopId)
        }
    }

    /**
     * Overload that identifies the printer by shop and serial number; every later step, including
     * the print-work deletion, uses sn as the key.
     */
    suspend fun deletePrinter(
        shopId: String,
        sn: String,
        printer: PrinterEntity? = null,
        deletePrintWork: Boolean? = false,
    ) {
        // The DAO delete is logged with immediately = true either way; a failure is rethrown after
        // logging, so disconnect, state removal and print-work deletion are skipped.
        try {
            printerDao.deletePrinterBySn(shopId, sn)
            LogUtils.writeLog("Printer", "删除打印机成功：$sn", immediately = true)
        } catch (e: Exception) {
            LogUtils.writeLog("Printer", "删除打印机失败：$sn", immediately = true)
            throw e
        }
        PrinterService.disconnect(sn)
        PrinterStatusManager.lazyInstance.deletePrintState(sn)
        if (printer?.printer_brand == "star") {
            StarPrinterManager.removePrinter(sn, printer.printer_type)
        }
        if (deletePrintWork == true) {
            printerWorkDao.deleteByPrinterAndShop(sn, shopId)
        }
    }


    /**
     * Fetches order-specific print content, then the receipt template for receiptType, and passes
     * both to PrinterJobDispatcher.printWithTemplate. Either failure calls onFailure with the
     * exception's msg, or "" when msg is null, and returns before printing; both callbacks are
     * optional.
     */
    suspend fun queryContentAndPrint(
        shopId: String,
        orderId: String = "",
        subOrderId: String = "",
        receiptType: String,
        printCondition: String = "",
        extendId: String = "",
        printerEntity: PrinterEntity?,
        count: Int = 1,
        kitchenSetting: KitchenSetting? = null,
        isDelivery: Boolean = false,
        printSpuIds: List<String> = emptyList(),
        onFailure: ((String) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null,
        taskId: String? = null,
        addPrintWorkTime: Long? = 0L,
        isThirdDelivery: Boolean = false,
        platform: String = ""
    ) {
        // The code from LanguageUtil goes into the content request; queryPrintContent omits it
        // when empty.
        val language = LanguageUtil.getLanguageCode()
        val printContentResult = queryPrintContent(
            shopId, receiptType, orderId, printCondition,
            extendId, language, isDelivery, printSpuIds
        )
        if (printContentResult.isFailure) {
            printContentResult.exceptionOrNull()?.run {
                // The cast reads msg; queryPrintContent and queryReceiptsTemplateDetail build
                // their failed Results only with CommonApiException.
                onFailure?.invoke((this as CommonApiException).msg ?: "")
            }
            return
        }
        val content = printContentResult.getOrThrow()

        // Runs only after content succeeded, and may be answered from DishSettingSpacers.cache
        // without a network call.
        val receiptTemplateResult = queryReceiptsTemplateDetail(shopId, receiptType)
        if (receiptTemplateResult.isFailure) {
            receiptTemplateResult.exceptionOrNull()?.run {
                onFailure?.invoke((this as CommonApiException).msg ?: "")
            }
            return
        }
        val receiptTemplate = receiptTemplateResult.getOrThrow()

        // Several arguments change name here: taskId becomes cacheKey, addPrintWorkTime becomes
        // timestamp, isThirdDelivery becomes isTemplateDish and platform becomes deliveryId; this
        // repository itself is passed as printerRepository.
        PrinterJobDispatcher.printWithTemplate(
            printerRepository = this,
            count = count,
            content = content,
            templateModel = receiptTemplate,
            printerEntity = printerEntity,
            kitchenSetting = kitchenSetting,
            shopId = shopId,
            orderId = orderId,
            subOrderId = subOrderId,
            cacheKey = taskId,
            printType = receiptType,
            timestamp = addPrintWorkTime,
            isDelivery = isDelivery,
            isTemplateDish = isThirdDelivery,
            deliveryId = platform
        )
        // onSuccess fires once printWithTemplate returns without throwing; no outcome from the
        // dispatcher is checked here.
        onSuccess?.invoke()
    }

    /**
     * Builds the request map, picks the plain or delivery endpoint by isDelivery, and reshapes the
     * response data into one flat map.
     */
    suspend fun queryPrintContent(
        shopId: String,
        receiptType: String,
        orderId: String,
        printCondition: String,
        extendId: String,
        language: String,
        isDelivery: Boolean,
        printSpuIds: List<String>
    ): Result<Map<String, Any>> {
        // The server is asked for "food_back" when the caller passes "kitchen_remove_dish"; every
        // other type is sent unchanged.
        val newReceiptType =
            if (receiptType == "kitchen_remove_dish") "food_back" else receiptType
        val builder = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "receipt_type" to newReceiptType
        )
        // Optional fields are added only when non-empty, so "" means the field is left out rather
        // than sent empty.
        if (orderId.isNotEmpty()) {
            builder["order_id"] = orderId
        }
        if (printCondition.isNotEmpty()) {
            builder["print_condition"] = printCondition
        }
        if (extendId.isNotEmpty()) {
            builder["extend_id"] = extendId
        }
        if (language.isNotEmpty()) {
            builder["language"] = language

        }
        if (printSpuIds.isNotEmpty()) {
            builder["print_spu_ids"] = printSpuIds
        }
        // The two branches differ only in the endpoint; the call stack is built in the caller's
        // context before the switch to Dispatchers.IO.
        val result =
            if (!isDelivery) {
                val callStack = LogUtils.buildCallStack()
                withContext(Dispatchers.IO) {
                    printerApi.printContent(
                        stringCallback = callStack,
                        param = builder.toMap()
                    )
                }
            } else {
                val callStack = LogUtils.buildCallStack()
                withContext(Dispatchers.IO) {
                    printerApi.printContentDelivery(
                        stringCallback = callStack,
                        param = builder.toMap()
                    )
                }
            }
        // Success needs code 0 and non-null data; any other response, including code 0 with null
        // data, fails with the whole response serialized by Gson as the message.
        return if (result.code == 0 && result.data != null) {
            // Nested maps are flattened into the content; list values are kept under their key
            val content = mutableMapOf<String, Any>()
            // Example: data {"order": {"no": "A1"}, "dishes": [..], "total": 5} gives content
            // {"no": "A1", "dishes": [..]}; the scalar "total" is dropped, and when two nested
            // maps share a key the one put later wins.
            result.data?.keys?.forEach { key ->
                result.data?.get(key)?.let {
                    when (it) {
                        is Map<*, *> -> {
                            content.putAll(it as Map<out String, Any>)
                        }

                        is List<*> -> {
                            content[key as String] = it
                        }
                    }
                }
            }
            Result.success(content)
        } else {
            Result.failure(CommonApiException("response: ${GsonUtils.toJson(result)}"))
        }
    }

    /**
     * Only page 1 with page_size 100 is requested; no further pages are fetched.
     */
    suspend fun queryCloudPrinter(shopId: String): Result<CloudPrinterModel> {
        val params = mutableMapOf(
            "shop_id" to shopId,
            "page_size" to 100,
            "page_num" to 1
        )
        val callStack = LogUtils.buildCallStack()
        val result = withContext(Dispatchers.IO) {
            printerApi.cloudPrinter(
                stringCallback = callStack,
                param = params
            )
        }
        // Failure carries a CommonApiException with no response details, unlike queryPrintContent.
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Sends the local printer list together with the raw autoSetting string and the device
     * manufacturer and model; systemSource defaults to "tablet".
     */
    suspend fun uploadLocalPrinterSetting(
        shopId: String,
        printer: List<UploadPrinterModel>,
        autoSetting: String,
        systemSource: String = "tablet"
    ): Result<Boolean> {
        val params = mapOf(
            "auto_print_setting_origin_data" to autoSetting,
            "device_brand" to DeviceUtils.getManufacturer(),
            "device_model" to DeviceUtils.getModel(),
            "shop_id" to shopId,
            "system_source" to systemSource,
            "printer_list" to printer
        )
        // Any exception other than cancellation, including network errors, becomes a failed Result
        // instead of propagating.
        // It is logged with the printer count for diagnosis.
        try {
            val callStack = LogUtils.buildCallStack()
            val result = withContext(Dispatchers.IO) {
                printerApi.uploadLocalPrinterEx(
                    stringCallback = callStack,
                    param = params
                )
            }

            // Only the response code is checked and data is ignored; a non-zero code fails without
            // being logged.
            return if (result.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown ahead of the generic catch so coroutine cancellation still
            // propagates instead of turning into a failed Result.
            throw e
        } catch (e: Exception) {
            // Log the error for debugging
            LogUtils.writeLog(
                "PrinterUploadError", mapOf(
                    "exception" to e.message,
                    "shopId" to shopId,
                    "printerCount" to printer.size,
                    "errorType" to e::class.java.simpleName
                )
            )

            return Result.failure(
                CommonApiException(
                    "Network error: ${e.message}",
                )
            )
        }
    }

    /**
     * Sends only shop_id and applies the same rule as the other queries: success needs code 0 and
     * non-null data.
     */
    suspend fun queryReceiptSetting(shopId: String): Result<ReceiptTemplateModel> {
        val callStack = LogUtils.buildCallStack()
        val result = withContext(Dispatchers.IO) {
            printerApi.receiptSetting(
                stringCallback = callStack,
                param = mapOf("shop_id" to shopId)
            )
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Returns the receipt template for one type, checking the in-memory cache before the network
     * and storing successful responses.
     */
    suspend fun queryReceiptsTemplateDetail(
        shopId: String,
        templateType: String,
    ): Result<NewReceiptTemplateModel> {
        val newReceiptType =
            if (templateType == "kitchen_remove_dish") "food_back" else templateType
        val params = mutableMapOf(
            "shop_id" to shopId,
            "template_type" to newReceiptType
        )
        // The cache key uses the caller's templateType, not the mapped one; e.g. shop "12" with
        // "kitchen_remove_dish" is cached under "12_kitchen_remove_dish" while the request sends
        // "food_back", so it is held apart from "12_food_back".
        var url = shopId + "_" + templateType
        // A hit returns at once, so no call stack is built and no request is made; nothing here
        // refreshes or removes entries.
        val cacheData = DishSettingSpacers.cache[url]
        cacheData?.let {
            return Result.success(it)
        }
        val callStack = LogUtils.buildCallStack()
        val result = withContext(Dispatchers.IO) {
            printerApi.receiptsTemplateDetail(
                stringCallback = callStack,
                param = params
            )
        }
        return if (result.code == 0 && result.data != null) {
            // Only successful responses are cached, so a failure is retried on the next call.
            DishSettingSpacers.cache[url] = result.data!!
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException("response: ${GsonUtils.toJson(result)}"))
        }
    }

    /**
     * The parameter map, including the phone model, is built inside the IO block; success carries
     * null and failure keeps the server's msg.
     */
    suspend fun cloudPrintQRCode(
        shopId: String,
        printerId: String,
        qrCodeUrl: String
    ): Result<Any?> {
        val callStack = LogUtils.buildCallStack()
        val result = withContext(Dispatchers.IO) {
            val params = mutableMapOf<String, Any>(
                "shop_id" to shopId,
                "phone_model" to DeviceUtils.getModel(),
                "sn" to printerId,
                "qr_code_url" to qrCodeUrl
            )
            printerApi.cloudPrintQRCode(
                stringCallback = callStack,
                param = params
            )
        }
        return if (result.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException(result.msg))
        }
    }


    /**
     * Sends a test print with the given template and maps two specific codes to their own
     * exception types so callers can tell them apart.
     */
    suspend fun printerTest(
        shopId: String,
        printerId: String,
        templateModel: ReceiptTemplate
    ): Result<Boolean> {
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "printer_id" to printerId,
            "template" to templateModel
        )
        val callStack = LogUtils.buildCallStack()
        val result = withContext(Dispatchers.IO) {
            printerApi.printerTest(
                stringCallback = callStack,
                param = params
            )
        }
        return when (result.code) {
            0 -> {
                Result.success(true)
            }

            // 15006 maps to CloudPrintOffline and 27005 to CloudPrintNotBind; any other non-zero
            // code becomes a plain CommonApiException.
            15006 -> {
                Result.failure(CloudPrintOffline())
            }

            27005 -> {
                Result.failure(CloudPrintNotBind())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Delegates to the DAO's deleteByPrintIds for the given ids, printer sn and shop, and returns
     * the Int it reports.
     */
    suspend fun countPrintWorks(printIds: List<String>, printerSn: String, shopId: String): Int {
        return printerWorkDao.deleteByPrintIds(printIds, printerSn, shopId)
    }

    suspend fun getPrintWorkList(
        printIds: List<String>,
        printerSn: String,
        shopId: String
    ): List<PrintWorkListEntity> {
        // A null DAO result becomes an empty list.
        return printerWorkDao.findByPrintIds(printIds, printerSn, shopId) ?: emptyList()
    }

    /**
     * The success type is nullable, but a null data payload still takes the failure branch.
     */
    suspend fun getCustomCurrencySymbol(shopId: String): Result<CustomCurrencySymbolModel?> {
        val callStack = LogUtils.buildCallStack()
        val result = withContext(Dispatchers.IO) {
            printerApi.fetchCurrency(
                stringCallback = callStack,
                param = mapOf<String, Any>(
                    "shop_id" to shopId
                )
            )
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Reports a print task's status to the server; only code 0 counts as success, and the value
     * returned on success is an empty string.
     */
    suspend fun syncPrintTaskStatus(shopId: String, status: String, taskId: String): Result<Any> {
        val params = mutableMapOf(
            "shop_id" to shopId,
            "status" to status,
            "task_id" to taskId
        )
        val callStack = LogUtils.buildCallStack()
        val result = withContext(Dispatchers.IO) {
            printerApi.syncPrintTaskStatus(
                stringCallback = callStack,
                param = params
            )
        }
        return if(result.code == 0){
            Result.success("")
        } else {
            Result.failure(CommonApiException())
        }
    }
}
