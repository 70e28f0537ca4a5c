package com.fensaren.module_table.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import app.common.ui.ToastManager
import app.common.util.ScreenAdapter
import app.common.util.UserPermissionUtil
import app.events2.EventModelFlow
import app.events3.OrderEvents
import app.events3.OrderListEvents
import app.datacache.DataCacheUtil
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.model.ShopAccountListItemModel
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.repository.TableRepository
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

/** The table group list, loaded again when [isRefreshSetting] (else the cached one when there is one). */
internal suspend fun DataCacheUtil.getTableGroupList(
    tableRepository: TableRepository,
    shopId: String,
    isRefreshSetting: Boolean = false,
): Result<List<TableFilterGroupListItemModel>> = fetchTableGroupList(tableRepository, shopId, useCache = !isRefreshSetting)

/** The shop's accounts as the staff a table's order can be handed to. */
internal fun MutableList<OnGoingShiftStaffItemModel>.addAll(accounts: List<ShopAccountListItemModel>): Boolean =
    addAll(accounts.map { OnGoingShiftStaffItemModel(user_id = it.user_id, name = it.nickname ?: it.name) })

/** Hands order [orderNums] over to staff member [orderId] (the names TransferOrderCoroutine uses). */
internal suspend fun OrderRepository.assignToEmployee(orderId: String, orderNums: String, shopId: String) =
    assignToEmployee(employeeId = orderId, orderId = orderNums, shopId = shopId)

// The event flows and permission checks under the names the table view model uses.

internal val ToastManager.mainEventFlow get() = eventFlow

internal val EventModelFlow.storeManageEvent get() = eventModelFlow

internal val OrderEvents.eventFlow get() = events

internal val OrderListEvents.eventFlow get() = refreshEvents

/** Whether the current user needs a manager's authorisation for [permission]. */
internal suspend fun UserPermissionUtil.needsAuthorization(permission: String) = checkNoPermission(permission)

internal suspend fun UserPermissionUtil.hasPermission(permission: String) = checkPermission(permission)

// The view model's repositories as its helper classes (the coroutine / observer classes) read them.

internal val TableViewModel.shopRepository: ShopRepository get() = shopRepositoryOf

internal val TableViewModel.tableRepository: TableRepository get() = tableRepositoryOf

internal val TableViewModel.printerRepository: PrinterRepository get() = printerRepositoryOf

internal val TableViewModel.orderRepository: OrderRepository get() = orderRepositoryOf

internal val TableViewModel.printRepository: PrinterRepository get() = printRepositoryOf
