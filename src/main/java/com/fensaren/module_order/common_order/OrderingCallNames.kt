package com.fensaren.module_order.common_order

import app.common.util.ShopUtil
import app.log.LogUtils
import com.fensaren.data.shop.repository.ShopRepository

/*
 * The names this package's ordering files use for the log and shop helpers, mapped
 * onto LogUtils.writeLog / LogUtils.buildCallStack. Every flag that asks for the
 * entry to be kept or sent (upload, report, debugOnly, isDebug) writes it even when the log filter
 * would drop its tag (writeLog's force); a throwable passed along is written with the data.
 */

fun LogUtils.Companion.log(
    tag: String,
    data: Any?,
    throwable: Throwable? = null,
    upload: Boolean = false,
    report: Boolean = false,
    debugOnly: Boolean = false,
    isDebug: Boolean = false,
) = writeLog(
    tag,
    if (throwable == null) data else mapOf("data" to data, "throwable" to throwable.toString()),
    force = upload || report || debugOnly || isDebug,
)

fun LogUtils.Companion.logError(logName: String, message: Any?) = writeLog(logName, message)

fun LogUtils.Companion.getStackTrace(): String = buildCallStack()

/** The log facade calls in this package: Logger.log(tag, data, debugOnly) and Logger.stackTrace(). */
fun logging.Logger.log(tag: String, data: Any?, debugOnly: Boolean = false) = LogUtils.writeLog(tag, data, force = debugOnly)

fun logging.Logger.stackTrace(): String = LogUtils.buildCallStack()

/** Prints the new order's receipts (OrderPrintCalls.printOrderLabels); the receipt kinds that printed. */
suspend fun ShopUtil.printOrderLabels(
    shopRepository: ShopRepository,
    printCondition: String,
    model: com.fensaren.data.order.model.OrderPrintModel,
    retries: Int,
    targets: List<String>?,
): List<String> = com.fensaren.module_order.orderDetail.OrderPrintCalls.printOrderLabels(shopRepository, printCondition, model, retries, targets)

/** Table mode of the home screen (the table feature flag, HomeNavigationHelper.featureHFlow). */
val app.navigation.bar.HomeNavigationHelper.tableModeState get() = featureHFlow

fun com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager.Companion.getIns() = getInstance()

/** The printers' pending-print info shown in the printer status bar. */
val com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager.printerInfoModelArrayList get() = printerInfoPairs

fun com.fensaren.data.printer.repository.PrinterRepository.getPrintWorkDao() = printerWorkDao

/** The shop's failed print work, as it changes. */
fun app.database.dao.PrintWorkDao.workFlow(shopId: String) = observeFailedByShop(shopId)

/** Whether the user (if any) holds the permission. */
fun com.fensaren.data.user.model.User?.checkPermission(permission: String): Boolean =
    this?.permissions?.contains(permission) == true

/** The error toast with a string resource. */
fun app.common.util.ToastHelper.showErrorText(resId: Int) = showErrorRes(resId)

/** The dish list's update notices ("dish_list_need_update", "dish_list_auto_update"). */
internal fun app.websocket.AppWebSocketManager.Companion.getStringEventFlow() = dishListStateFlow

/** Whether the shop's fees are worked out by the v2 fee engine (ShopFareSetting). */
fun ShopUtil.isFareV2Enabled(): Boolean = com.fensaren.module_order.orderDetail.ShopFareSetting.version == "v2"

/** A flag state read as a call. */
operator fun androidx.compose.runtime.MutableState<Boolean>.invoke(): Boolean = value

/** The signed-in user's id. */
suspend fun com.fensaren.data.user.repository.UserRepository.getUserId2(): String = getUserId()
