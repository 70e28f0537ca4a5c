/*
 * Extension functions that expose PrinterApi and PrinterRepository under the names calling code
 * uses. Each one forwards directly to one service method or repository property and adds no logic
 * of its own. Most take an unused stringCallback first and the request body as param, and some
 * names also have an overload without stringCallback.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.NewReceiptTemplateModel
import printer.api.PrinterApi
import java.util.concurrent.ConcurrentHashMap

/*
 * The printer repository calls PrinterApi (the Retrofit service) under these names, some with the
 * caller's stack text (stringCallback, used only for logging) and the body as `param`. Each one
 * calls the service method of the same endpoint.
 */

suspend fun PrinterApi.printContent(stringCallback: String? = null, param: Map<String, Any?>) = queryPrintContent(param)

suspend fun PrinterApi.printContentDelivery(stringCallback: String? = null, param: Map<String, Any?>) = queryDeliveryPrintContent(param)

suspend fun PrinterApi.cloudPrinter(stringCallback: String? = null, param: Map<String, Any?>) = getCloudPrinterList(param)

suspend fun PrinterApi.uploadLocalPrinterEx(stringCallback: String? = null, param: Map<String, Any?>) = uploadPrinterInfo(param)

suspend fun PrinterApi.uploadLocalPrinterSetting(param: Map<String, Any?>) = uploadPrinterInfo(param)

/**
 * A param map without shop_id sends an empty string as the shop id.
 */
suspend fun PrinterApi.receiptSetting(stringCallback: String? = null, param: Map<String, Any?>) =
    getReceiptTemplate(param["shop_id"]?.toString() ?: "")

suspend fun PrinterApi.getReceiptSetting(shopId: String) = getReceiptTemplate(shopId)

suspend fun PrinterApi.receiptsTemplateDetail(stringCallback: String? = null, param: Map<String, Any?>) = getReceiptTemplateDetail(param)

suspend fun PrinterApi.cloudPrintQRCode(stringCallback: String? = null, param: Map<String, Any?>) = printQrCode(param)

/**
 * A call that passes only param resolves to this overload, because Kotlin prefers a candidate that
 * needs no default arguments.
 */
suspend fun PrinterApi.cloudPrintQRCode(param: Map<String, Any?>) = printQrCode(param)

/**
 * filterValues drops entries whose value is null, so the map fits printTestReceipt's Map<String,
 * Any>. The cast is unchecked but matches the filtered content.
 */
@Suppress("UNCHECKED_CAST")
suspend fun PrinterApi.printerTest(stringCallback: String? = null, param: Map<String, Any?>) =
    printTestReceipt(param.filterValues { it != null } as Map<String, Any>)

suspend fun PrinterApi.printerTest(param: Map<String, Any>) = printTestReceipt(param)

suspend fun PrinterApi.fetchCurrency(stringCallback: String? = null, param: Map<String, Any?>) =
    getCurrencySymbolPrintSetting(param["shop_id"]?.toString() ?: "")

suspend fun PrinterApi.getTsplPrinters(shopId: String) = getCurrencySymbolPrintSetting(shopId)

suspend fun PrinterApi.syncPrintTaskStatus(stringCallback: String? = null, param: Map<String, Any?>) = updatePrintTask(param)

suspend fun PrinterApi.syncPrintTaskStatus(param: Map<String, Any?>) = updatePrintTask(param)

fun PrinterRepository.getPrinterApi(): PrinterApi = printerApi

/**
 * Returns the same property as getPrinterApi, under a second name for callers that use it.
 */
fun PrinterRepository.getApi(): PrinterApi = printerApi

fun PrinterRepository.getObservePrintWorkEntityDao() = printerWorkDao

/** Receipt template details by "shopId_templateType", kept for the app's lifetime. */
object DishSettingSpacers {
    /**
     * A ConcurrentHashMap lets coroutines read and put templates without a lock. printerCache
     * exposes this same instance, so clearing either one clears both.
     */
    val cache = ConcurrentHashMap<String, NewReceiptTemplateModel>()
}
