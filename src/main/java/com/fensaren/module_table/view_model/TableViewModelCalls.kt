package com.fensaren.module_table.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import app.common.util.ScreenAdapter
import app.database.dao.PrintWorkDao
import app.navigation.bar.HomeNavigationHelper
import app.order.cache.CheckoutNavigator
import app.order.route.OrderNavigator
import app.printer.status.PrintStatusWorkListRepository
import app.shift.ShopSettingsStore
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.model.PrinterInfoPair
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import print.template.PrinterJobDispatcher

/*
 * The table page's names for members of the shared classes it uses (shop settings store,
 * navigators, printer repository and print status), pointed at the real members.
 */

/** Whether the current user may act on orders of staff member [userId] (own orders, or all). */
internal fun ShopSettingsStore.isCurrentUser(userId: String?): Boolean = hasOrderViewPermission(userId)

/** Whether the current user may hand tables of staff member [userId] over. */
internal fun ShopSettingsStore.hasPermission(userId: String?): Boolean = hasUserAccess(userId)

/** A handheld device (not the large-screen POS). */
internal fun ShopSettingsStore.isTablet(): Boolean = !ScreenAdapter.isLargeScreen()

/** Orders belong to one staff member only when the staff work separate shifts. */
internal val ShopSettingsStore.staffAccessSwitch: MutableState<Boolean>
    get() = mutableStateOf(!isAllEmployeesSameShift)

/** The table plan is the dine-in mode of the app. */
internal val HomeNavigationHelper.dineInModeState: MutableState<Boolean>
    get() = mutableStateOf(true)

internal fun CheckoutNavigator.toCheckout(orderId: String, onlyHaveRound: Boolean) =
    openCheckout(orderId, isSeatOrder = onlyHaveRound)

internal fun OrderNavigator.toOrderDetail(orderId: String?) =
    openOrderDetail(tableNum = "", status = "to_pay", orderId = orderId ?: "")

internal fun OrderNavigator.toPlaceOrder(params: EmptyPlaceOrderParamsModel) = openCommonOrder(params)

internal fun PrinterRepository.getPrintWorkDao(): PrintWorkDao = printerWorkDao

/** The print jobs of the shop that failed or expired (the print-fail tips). */
internal fun PrintWorkDao.getPrintWorks(shopId: String): LiveData<List<PrintWorkListEntity>> = observeFailedByShop(shopId)

internal fun PrintStatusWorkListRepository.updatePrintWorks(printWorks: List<PrintWorkListEntity>) =
    updateOldestPendingPrinter(printWorks)

internal fun PrinterRepository.updatePrintWorkList(printWorks: List<PrintWorkListEntity>) =
    PrintStatusWorkListRepository().updateOldestPendingPrinter(printWorks)

internal val PrinterStatusManager.printerPairs: MutableMap<String, List<PrinterInfoPair>>
    get() = printerInfoPairs

internal suspend fun PrinterRepository.queryReceiptsTemplateDetail(shopId: String, url: String) =
    queryReceiptsTemplateDetail(shopId, templateType = url)

/** Prints [lPrintJsonContent] (one receipt each) on [printer] with the template. */
internal suspend fun PrinterJobDispatcher.queryContentAndPrint(
    printRepository: PrinterRepository,
    orderNum: Int,
    tableMap: Map<String, Any?>,
    templateModel: NewReceiptTemplateModel,
    printer: PrinterEntity,
    kitchenSetting: KitchenSetting?,
    lPrintJsonContent: List<Map<String, Any?>>,
    temporaryDishesQueueName: String,
) = printTemplate(
    repository = printRepository,
    receiptCount = orderNum,
    previewDataMap = tableMap,
    templateModel = templateModel,
    printerModel = printer,
    kitchenSetting = kitchenSetting,
    guestsDataMap = lPrintJsonContent,
    taskId = temporaryDishesQueueName,
)

/** The order's rounds: the new ones and those already confirmed. */
internal val OrderDetailModel.subOrders: List<SubOrderModel>
    get() = newSubOrders.orEmpty() + hisSubOrders.orEmpty()
