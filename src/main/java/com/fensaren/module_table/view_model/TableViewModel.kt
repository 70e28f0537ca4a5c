/*
 * Holds the state and actions of the table plan screens: paged table lists for browsing and for
 * search, group and status filters with their counts, and the dialogs for diner count, moving an
 * order, checkout and temporary QR codes. Filters are applied by building query maps with
 * getTableListParams. Those maps are handed to TableRepository's paging flows, and later changes
 * rewrite the same maps and then refresh the LazyPagingItems that the screen passes back through
 * the setters. initPage reads shop settings and then calls getTableGroupList, which builds the
 * paged list and the status counts; refreshTableList later reloads groups and counts and refreshes
 * the bound items. Results leave as Compose state, as app-wide event flows, or through
 * eventChannel, which the init block forwards into eventFlow. As a DefaultLifecycleObserver it
 * starts watching print works in onCreate and reloads the list in onResume.
 */
package com.fensaren.module_table.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import app.shift.ShopSettingsStore
import app.navigation.bar.HomeNavigationHelper
import app.printer.status.PrintStatusWorkListRepository
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.NonTableListItemModel
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.safeEmit
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_table.R
import com.fensaren.project_common.cache.CacheStore
import app.order.cache.CheckoutNavigator
import com.fensaren.data.table.repository.buildTableListParams
import com.fensaren.module_common.ext.orFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.order.route.OrderNavigator
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import app.datacache.DataCacheUtil
import app.common.ui.ToastManager
import app.events2.EventModelFlow
import app.events3.OrderEvents
import app.events3.OrderListEvents
import android.content.Context
import kotlinx.coroutines.flow.filterNotNull
import app.printer.helper.PrinterHelper
import app.util.LanguageUtil
import kotlin.jvm.internal.Ref

/**
 * Both printerRepository and printRepository are PrinterRepository: the first prints temporary
 * table codes in printTableCode, and the second supplies the print work DAO in subscribePrintWork.
 */
class TableViewModel(
    private val shopRepository: ShopRepository,
    private val tableRepository: TableRepository,
    private val printerRepository: PrinterRepository,
    private val userRepository: UserRepository,
    private val orderRepository: OrderRepository,
    private val printRepository: PrinterRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Set by showEditPeopleDiningNumber and cleared by confirmEditPeopleDiningNumber or
     * resetPendingParams, so it is non-null only while the diner-count dialog is pending.
     */
    var pendingPlaceOrderParams: EmptyPlaceOrderParamsModel? = null
        private set
    /**
     * tableGroupOrderId and tableId are written only by initPage and only passed on to
     * getTableListPagingFlow.
     */
    private var tableGroupOrderId: String? = null
    private var selectedTableItem: TableListItemModel? = null
    var tableOrderId: String? = null
        private set
    var tableId: String? = null
        private set

    /**
     * The search list's flow, built by getSearchTableList; the screen turns it into
     * LazyPagingItems and hands them back through setSearchPagingItems, so that changeSearchInput
     * can refresh them.
     */
    var pagingTableFlow: Flow<PagingData<TableListItemModel>>? by mutableStateOf(null)
    var searchPagingItems: LazyPagingItems<TableListItemModel>? by mutableStateOf(null)
    var isMoveTableMode: Boolean = false
        private set
    /**
     * lateinit: it is assigned by getSearchTableList or on the first changeSearchInput, and
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var searchTableListQueryParams: MutableMap<String, Any>
    var isTableOrderMode: Boolean = false
        private set
    /**
     * The main list's flow, rebuilt by getTableList each time it runs.
     */
    var pagingTableListFlow: Flow<PagingData<TableListItemModel>>? by mutableStateOf(null)
    var tableListPagingItems: LazyPagingItems<TableListItemModel>? by mutableStateOf(null)
    /**
     * The same map object that getTableList passes to getTableListPagingFlow; refreshQueryParams
     * rewrites its contents instead of replacing it.
     */
    lateinit var tableListQueryParams: MutableMap<String, Any>

    /**
     * Starts as Loading; getTableGroupList sets Completed or Error, and reloadTables uses
     * Completed to choose between a refresh and a full initPage.
     */
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.Loading)
    val searchInput = mutableStateOf("")
    /**
     * Holds a tab label (a key of statusFilterMap), not the status value sent to the server.
     */
    val statusFilter = mutableStateOf("ALL")
    /**
     * Index into tableGroupFilters; selectGroup stores -1 when the group id is not in the list.
     */
    val selectedGroupIndex = mutableStateOf(0)
    /**
     * Replaced by clear plus addAll rather than by a new list, so the list reference passed to
     * getTableListPagingFlow stays the same.
     */
    var tableGroupFilters = mutableStateListOf<TableFilterGroupListItemModel>()
        private set
    private var isLoading = mutableStateOf(false)
    private var searchKeyword = ""
    /**
     * A plain ArrayList, not snapshot state, so changing it does not by itself cause
     * recomposition.
     */
    val nonTableList: MutableList<NonTableListItemModel> = ArrayList()
    var isRefreshing: MutableState<Boolean> = mutableStateOf(false)
        private set

    /**
     * Keeps only the latest event; the init block forwards each non-null value into eventFlow.
     */
    val eventChannel = MutableStateFlow<EventModel?>(null)
    /**
     * Created with no replay and no buffer, so an emit with no subscriber is dropped, and with
     * subscribers it suspends until all of them have taken it.
     */
    val eventFlow = MutableSharedFlow<EventModel>()

    /**
     * Each label is a key of statusFilterMap.
     */
    val filterTabs = listOf("ALL", "Available", "To confirm", "Unpaid")

    var isStatusMenuExpanded by mutableStateOf(false)
    var isGroupMenuExpanded by mutableStateOf(false)
    private var searchHint by mutableStateOf("")
    var selectedTableNum by mutableStateOf("")
    var selectedTableId = ""
    var filterTabTitle by mutableStateOf("Available")
    val showMoveTableDialog = mutableStateOf(false)
    var searchGroupName = ""
    var currentTableStatus = ""
    private var isGroupDialogShown by mutableStateOf(false)
    var isCheckoutAllowed by mutableStateOf(false)

    // Toggled after table items are patched in place so observers redraw
    var tableRefreshFlag by mutableStateOf(false)
    var selectedOrderId by mutableStateOf("")
    var selectedTableStatus by mutableStateOf("")

    /**
     * Maps a tab label to the status sent to the server; "ALL" maps to null so that no status
     * filter is sent. For example, changeStatusFilter("Unpaid") builds params with "to_pay".
     */
    val statusFilterMap: Map<String, String?> = mapOf(
        "ALL" to null,
        "Available" to "empty",
        "To confirm" to "to_confirm",
        "Unpaid" to "to_pay"
    )

    /**
     * Keyed by server table status, plus an "ALL" entry holding the sum; written only by
     * queryTableStatusCount.
     */
    val tableStatusCountMap = mutableStateMapOf<String, Int>()

    /**
     * Keyed by group_id with each group's to_pay_count, plus an "ALL" entry holding the sum.
     */
    val tableGroupCountMap = mutableStateMapOf<String, Int>()

    /**
     * True only when the shop requires a guest count and dine-in mode is on; set by
     * initOrderSetting.
     */
    var isGuestCountRequired: MutableState<Boolean> = mutableStateOf(false)
        private set
    val isOrderBySeat = mutableStateOf(false)
    val showCheckoutState = mutableStateOf(false)
    val showTableCodeDialog = mutableStateOf(false)
    var tableNumState: MutableState<String?> = mutableStateOf("")
        private set
    val showTableDetail = mutableStateOf(false)

    /**
     * Staff on the ongoing shift, used for order transfer; replaced in full on each successful
     * getShopAccountList.
     */
    var onGoingShiftStaffs: MutableList<OnGoingShiftStaffItemModel> = ArrayList()
        private set

    val fenveTixState = mutableStateOf(false)
    val callerIdState = mutableStateOf(false)
    val searchOrderState = mutableStateOf(false)
    /**
     * Null until getTableGroupList chooses a group; "ALL" means no group filter, because
     * getTableListParams turns it into null.
     */
    val selectedGroupId = mutableStateOf<String?>(null)

    /**
     * Persisted under "preference_key_show_table_Layout"; initPage restores it only while the
     * table layout feature is enabled.
     */
    var isTableLayoutShown by mutableStateOf(false)
    var isTableLayoutEnabled by mutableStateOf(false)
    var movingOrderId by mutableStateOf("")
    var qrCodeEnabled by mutableStateOf(false)

    /**
     * Set to true instead of navigating when checkout needs authorization.
     */
    val checkoutPageState = mutableStateOf(false)

    /**
     * Returns true when ShopSettingsStore reports the id as the current user, or when the id is
     * null or empty. For a null id: (null).orFalse() is false, so the negation yields true.
     */
    fun isEmployeeBlocked(userId: String?): Boolean {
        return ShopSettingsStore.isCurrentUser(userId) || !(userId?.isNotEmpty()).orFalse()
    }

    /**
     * Resets the group to "ALL" and rewrites the query map, then hides the layout, announces the
     * switch on the main event flow and stores the choice. It triggers no paging refresh itself;
     * the list reads the new map on its next refresh.
     */
    fun dismissTableLayout() {
        viewModelScope.launch {
            selectedGroupId.value = "ALL"
            refreshQueryParams(statusFilterMap[statusFilter.value], "ALL")
            isTableLayoutShown = false

            ToastManager.mainEventFlow.safeEmit(
                EventModel("main_event_table_display_method_switch", false)
            )

            // Stored so that initPage shows the same view next time.
            CacheStore.putBoolean(
                Utils.getApp(),
                "preference_key_show_table_Layout",
                isTableLayoutShown
            )
        }
    }

    /**
     * The layout view needs a concrete group, so "ALL" is first replaced by the first group. A
     * status filter other than "ALL", or an empty list, then resets both group and status to
     * "ALL". For example, with the status "Unpaid" the group ends up "ALL" even though the first
     * group was picked just before.
     */
    fun showTableLayout() {
        viewModelScope.launch {
            if (selectedGroupId.value == "ALL") {
                selectedGroupId.value = tableGroupFilters.firstOrNull()?.group_id
                selectedGroupIndex.value = 0
            }

            // itemCount is also 0 before the first page has loaded.
            if (statusFilter.value != "ALL" || tableListPagingItems?.itemCount == 0) {
                selectedGroupId.value = "ALL"
                statusFilter.value = "ALL"
                // When paging items are already bound, the existing map is rewritten and
                // refreshed; otherwise a new flow is built by getTableList.
                if (tableListPagingItems != null) {
                    refreshQueryParams(statusFilterMap["ALL"], "ALL")
                    refreshTableList()
                } else {
                    getTableList(statusFilterMap["ALL"], "ALL", "")
                }
            }

            isTableLayoutShown = true

            ToastManager.mainEventFlow.safeEmit(
                EventModel("main_event_table_display_method_switch", true)
            )

            CacheStore.putBoolean(
                Utils.getApp(),
                "preference_key_show_table_Layout",
                isTableLayoutShown
            )
        }
    }

    /**
     * All four checks must pass: not a tablet, staff access switch on, ShopSettingsStore
     * permission for the id, and a non-empty id.
     */
    fun canFenveTix(userId: String?): Boolean {
        return !ShopSettingsStore.isTablet() &&
            ShopSettingsStore.staffAccessSwitch.value &&
            ShopSettingsStore.hasPermission(userId) &&
            (userId?.isNotEmpty()).orFalse()
    }

    private var storeManageEventJob: Job? = null

    fun collectStoreManageEvent() {
        // A finished or cancelled job is replaced by a new collector; an active one is kept.
        if (storeManageEventJob?.isActive == true) return
        storeManageEventJob = viewModelScope.launch {
            EventModelFlow.storeManageEvent.collect {
                refreshTableList()
            }
        }
    }

    /**
     * Turns the "ALL" group into null before building the params; status and keyword are passed
     * through unchanged.
     */
    private suspend fun getTableListParams(
        status: String? = null,
        groupId: String? = null,
        keyword: String? = null,
    ): MutableMap<String, Any> {
        val repository = tableRepository
        val shopId = ShopUtil.getShopId(shopRepository)
        return buildTableListParams(
            repository,
            shopId,
            keyword,
            if (groupId == "ALL") null else groupId,
            status,
            true
        )
    }

    /**
     * Builds a new map holding only the keyword (no status or group), marks it as a search and
     * creates a new search flow with an empty group list.
     */
    private fun getSearchTableList(keyword: String?) {
        viewModelScope.launch {
            searchTableListQueryParams = getTableListParams(keyword = keyword ?: "")
            // Added after the params are built; changeSearchInput adds it again after clearing the
            // map, so the flag is never lost.
            searchTableListQueryParams["is_search"] = true
            pagingTableFlow = tableRepository.getTableListPagingFlow(
                searchTableListQueryParams,
                ArrayList(),
                tableId,
                tableGroupOrderId
            )
        }
    }

    /**
     * The delay is applied after the group list loads and before the new list is applied. When
     * loading the group list fails, only isRefreshing is cleared.
     */
    fun refreshTableList(delay: Long = 0L, isRefreshSetting: Boolean = true) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)

            // isRefreshSetting is passed on to DataCacheUtil.getTableGroupList; initial loads call
            // it without this argument.
            DataCacheUtil.getTableGroupList(tableRepository, shopId, isRefreshSetting).onSuccess { tableGroupList ->
                if (delay > 0L) {
                    kotlinx.coroutines.delay(delay)
                }

                // Cleared and refilled in place, so the paging flow that received this list sees
                // the new groups.
                tableGroupFilters.clear()
                if (tableGroupList != null) {
                    tableGroupFilters.addAll(tableGroupList)
                }

                if (isTableLayoutEnabled) {
                    refreshNonTableList()
                }

                // Cleared before the paging refresh, so the pull-to-refresh indicator stops as
                // soon as the groups arrive.
                isRefreshing.value = false
                tableListPagingItems?.refresh()
                // Both counts are launched in their own coroutines and are not awaited here.
                queryTableStatusCount()
                queryTableGroupStatusCount()
            }.onFailure {
                isRefreshing.value = false
            }
        }
    }

    /**
     * On success the list is replaced and cached, while a null result leaves it empty and the
     * cache untouched; a failure is only printed and keeps the old list.
     */
    private suspend fun refreshNonTableList() {
        tableRepository.getNonTableList(ShopUtil.getShopId(shopRepository)).onSuccess { list ->
            nonTableList.clear()
            if (list != null) {
                nonTableList.addAll(list)
                tableRepository.cacheNonTableList(list = nonTableList)
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun isTableDisabled(tableItem: TableListItemModel): Boolean {
        // A table is disabled when isEmployeeBlocked is false for its employee_id, or when a table
        // is being picked for an order and the table's status is not "empty". For example, a
        // "to_pay" table is disabled in that mode.
        return !isEmployeeBlocked(tableItem.employee_id) || (isTableOrderMode && tableItem.status != "empty")
    }

    fun getOrderIds(tableItem: TableListItemModel) = tableItem.order_ids

    /**
     * Stores the id, finds its index, rewrites the main query map with the current status and
     * search text, then reloads groups and counts and refreshes the list.
     */
    fun selectGroup(groupId: String) {
        selectedGroupId.value = groupId
        // Yields -1 when no group has this id.
        selectedGroupIndex.value = tableGroupFilters.indexOfFirst { it.group_id == groupId }
        // refreshQueryParams and refreshTableList each launch their own coroutine; the map is
        // rewritten by the first and read when the second refreshes the paging items.
        refreshQueryParams(statusFilterMap[statusFilter.value], selectedGroupId.value, searchInput.value)
        refreshTableList()
    }

    /**
     * Takes a tab label; "To confirm", for example, is sent as "to_confirm".
     */
    fun changeStatusFilter(value: String) {
        statusFilter.value = value
        refreshQueryParams(statusFilterMap[value], selectedGroupId.value, searchInput.value)
        refreshTableList()
    }

    /**
     * Enters move mode with the order to move; moveSourceOrderId reads it back.
     */
    fun setMoveTableOrderId(moveTableOrderId: String) {
        movingOrderId = moveTableOrderId
        isMoveTableMode = true
    }

    /**
     * Stores the raw input, then rebuilds the search map in place with only this keyword plus
     * is_search, and refreshes the bound search items.
     */
    fun changeSearchInput(input: String) {
        searchInput.value = input
        viewModelScope.launch {
            val params = getTableListParams(keyword = input)
            // Guards against the lateinit exception when typing starts before gotoSearchOrder has
            // built the search map.
            if (!::searchTableListQueryParams.isInitialized) {
                searchTableListQueryParams = getTableListParams(keyword = input)
            }
            searchTableListQueryParams.apply {
                clear()
                put("is_search", true)
                putAll(params)
            }
            searchPagingItems?.refresh()
        }
    }

    /**
     * Keeps the table for later actions, reloads the shift staff for a possible transfer and opens
     * the detail view.
     */
    fun selectTable(model: TableListItemModel) {
        selectedTableItem = model
        getShopAccountList()
        showTableDetail.value = true
    }

    /**
     * Requests one code of type "temporary" for the table. On success it starts printing, patches
     * that row and shows success; GeneratedCodeLimitException gets the limit warning, and any
     * other failure gets a generic fail toast.
     */
    fun generateAndPrintTemporaryCode(tableId: String) {
        viewModelScope.launch {
            ToastHelper.showLoading()
            val shopId = ShopUtil.getShopId(shopRepository)
            tableRepository.generateTableCode(shopId, "temporary", 1, tableId)
                .onSuccess {
                    printTemporaryCode(it)
                    refreshTable(listOf(tableId))
                    ToastHelper.showSuccess()
                }
                .onFailure { e ->
                    if (e is GeneratedCodeLimitException) {
                        ToastHelper.showWarning(R.string.code_add_limit)
                    } else {
                        ToastHelper.showFail()
                    }
                }
        }
    }

    /**
     * Launched as its own coroutine, so the success toast in generateAndPrintTemporaryCode does
     * not wait for printing.
     */
    private fun printTemporaryCode(tableCode: GenerateTableCodeModel) {
        viewModelScope.launch {
            printerRepository.printTableCode(tableCode)
        }
    }

    fun clearTemporaryCode(tableId: String) {
        viewModelScope.launch {
            ToastHelper.showLoading()
            val shopId = ShopUtil.getShopId(shopRepository)
            // On success only this table's row is refreshed, not the whole list.
            tableRepository.clearTemporaryCode(shopId, tableId)
                .onSuccess {
                    refreshTable(listOf(tableId))
                    ToastHelper.showSuccess()
                }
                .onFailure {
                    ToastHelper.showFail()
                }
        }
    }

    /**
     * Fetches only the named tables, relaunches both counts, waits 400 ms and then copies every
     * field of each returned table onto the matching loaded item. Tables outside the loaded pages,
     * or with no bound paging items, are left as they are.
     */
    fun refreshTable(tableIds: List<String>) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)

            tableRepository.getTableList(shopId, tableIds = tableIds).onSuccess { tableList ->
                queryTableStatusCount()
                queryTableGroupStatusCount()

                delay(400L)

                tableList.items?.forEach {
                    // Read again for each returned table; when it is null, nothing is patched.
                    val pagingItems = tableListPagingItems
                    if (pagingItems != null) {
                        for (index in 0 until pagingItems.itemCount) {
                            // LazyPagingItems.get also reports the access to Paging, which can
                            // start loading pages near that index.
                            val tableItem = pagingItems[index]

                            if (tableItem?.table_id == it.table_id) {
                                tableItem?.isTableGroup = it.isTableGroup
                                tableItem?.group_id = it.group_id
                                tableItem?.group_name = it.group_name
                                tableItem?.shop_id = it.shop_id
                                tableItem?.table_num = it.table_num
                                tableItem?.status = it.status
                                tableItem?.use_duration = it.use_duration
                                tableItem?.order_ids = it.order_ids
                                tableItem?.table_order_amount = it.table_order_amount
                                tableItem?.unpaid_amount = it.unpaid_amount
                                tableItem?.table_code_list = it.table_code_list
                                tableItem?.number_of_diners = it.number_of_diners
                                tableItem?.checkout_method = it.checkout_method
                                tableItem?.is_urge = it.is_urge
                                tableItem?.employee_id = it.employee_id
                                tableItem?.employee_name = it.employee_name
                                tableItem?.order_by = it.order_by
                                tableItem?.canvas = it.canvas
                                tableItem?.type = it.type
                                tableItem?.render_type = it.render_type
                                tableItem?.seat_count = it.seat_count
                                tableItem?.shape_type = it.shape_type
                                tableItem?.ellipse_config = it.ellipse_config
                                tableItem?.rect_config = it.rect_config
                                tableItem?.style_config = it.style_config

                                tableRefreshFlag = !tableRefreshFlag

                                // Only the first loaded item with this table_id is patched.
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    fun changeSearchValue(value: String) {
        // The trimmed text is both stored and sent: " A1 " becomes "A1".
        searchInput.value = value.trim()
        refreshQueryParams(statusFilterMap[statusFilter.value], selectedGroupId.value, value.trim())
        refreshTableList()
    }

    /**
     * With no arguments the map is rebuilt with no status, no group and no keyword.
     */
    fun refreshQueryParams(status: String? = null, groupId: String? = null, keyword: String? = null) {
        viewModelScope.launch {
            val params = getTableListParams(status, groupId, keyword)
            // On the first call a map is created so that there is an object to update; the params
            // are then built twice.
            if (!::tableListQueryParams.isInitialized) {
                tableListQueryParams = getTableListParams(status, groupId, keyword)
            }
            // The paging source keeps a reference to this map, so it is updated in place
            tableListQueryParams.apply {
                clear()
                putAll(params)
            }
        }
    }

    fun setSelectedGroupIndex(index: Int) {
        selectedGroupIndex.value = index
    }

    /**
     * Clears the keyword and points the index at the first group; selectedGroupId is left as it
     * is.
     */
    fun resetSearch() {
        changeSearchValue("")
        setSelectedGroupIndex(0)
    }

    /**
     * Assigns a new map instead of updating the old one in place, so only the new flow reads it;
     * groupId is also passed raw, so it can be "ALL" or null here.
     */
    fun getTableList(
        status: String? = null,
        groupId: String? = null,
        keyword: String? = null,
    ) {
        viewModelScope.launch {
            // A null keyword becomes "".
            tableListQueryParams = getTableListParams(status, groupId, keyword ?: "")
            pagingTableListFlow = tableRepository.getTableListPagingFlow(
                tableListQueryParams,
                tableGroupFilters,
                tableId,
                tableGroupOrderId,
                groupId
            )
        }
    }

    fun toCheckoutPage(orderId: String, onlyHaveRound: Boolean) {
        viewModelScope.launch {
            // When the user needs authorization for "check_out", only checkoutPageState is raised
            // and no navigation happens.
            if (UserPermissionUtil.needsAuthorization("check_out")) {
                checkoutPageState.value = true
            } else {
                CheckoutNavigator.toCheckout(orderId, onlyHaveRound)
            }
        }
    }

    fun toOrderDetail(orderId: String?) {
        viewModelScope.launch {
            OrderNavigator.toOrderDetail(orderId)
        }
    }

    /**
     * Prepares an in-store order for the table with a default of 1 diner and opens the diner-count
     * dialog.
     */
    fun showEditPeopleDiningNumber(tableNum: String, tableId: String) {
        pendingPlaceOrderParams = EmptyPlaceOrderParamsModel(
            serviceType = "in-store",
            tableNum = tableNum,
            tableId = tableId,
            peopleDiningNumber = 1
        )
        showCheckoutState.value = true
    }

    fun getShopAccountList() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // A failure leaves the previous staff list in place.
            shopRepository.getShopAccountList(shopId).onSuccess { accountList ->
                onGoingShiftStaffs.clear()
                onGoingShiftStaffs.addAll(accountList)
            }
        }
    }

    /**
     * With no pending params it only closes the dialog. When a table is being picked for an order,
     * the table id and diner count go out on eventFlow; otherwise the place-order page opens.
     * Either way the dialog is closed and the params are cleared afterwards.
     */
    fun confirmEditPeopleDiningNumber(peopleDiningNumber: Int) {
        pendingPlaceOrderParams?.let { params ->
            params.peopleDiningNumber = peopleDiningNumber

            if (isTableOrderMode) {
                // The coroutine captures params itself, so clearing pendingPlaceOrderParams below
                // does not affect the emitted values.
                viewModelScope.launch {
                    eventFlow.emit(
                        EventModel(
                            "event_success",
                            mapOf(
                                "table_id" to params.tableId,
                                "number_of_diners" to params.peopleDiningNumber,
                            )
                        )
                    )
                }
            } else {
                OrderNavigator.toPlaceOrder(params)
            }
        }
        showCheckoutState.value = false
        pendingPlaceOrderParams = null
    }

    private fun queryTableGroupStatusCount() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)

            tableRepository.getTableGroupStatusCount(shopId).onSuccess { list ->
                tableGroupCountMap.clear()

                list.forEach {
                    // A missing to_pay_count is counted as 0.
                    tableGroupCountMap[it.group_id] = it.to_pay_count ?: 0
                }

                // The map was cleared first and "ALL" is added only after summing, so the total
                // never includes itself. For example, groups with 2 and 3 unpaid tables give an
                // "ALL" of 5.
                var totalCount = 0

                tableGroupCountMap.values.forEach {
                    totalCount += it
                }

                tableGroupCountMap["ALL"] = totalCount
            }
        }
    }

    /**
     * Stores each status count, lowering by one the count of the status passed to initPage, and
     * stores their sum under "ALL".
     */
    private fun queryTableStatusCount() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)

            tableRepository.getTableStatusCount(shopId).onSuccess { list ->
                tableStatusCountMap.clear()

                list.forEach {
                    // The current table is not counted in its own status
                    val count = if (currentTableStatus == it.table_status) {
                        it.count - 1
                    } else {
                        it.count
                    }

                    tableStatusCountMap[it.table_status] = count
                }

                var totalCount = 0

                tableStatusCountMap.values.forEach {
                    totalCount += it
                }

                tableStatusCountMap["ALL"] = totalCount
            }
        }
    }

    /**
     * Sums number_of_tables over the loaded groups, counting null as 0; with no groups the result
     * is 0.
     */
    fun getTotalTableCount(): Int {
        var count = 0

        tableGroupFilters.forEach {
            count += it.number_of_tables ?: 0
        }

        return count
    }

    /**
     * Opens search mode and builds a new search flow from the current search text.
     */
    fun gotoSearchOrder() {
        viewModelScope.launch {
            searchOrderState.value = true
            getSearchTableList(searchInput.value)
        }
    }

    /**
     * Returns the first matching index, or -1 when no group has the id.
     */
    fun indexOfGroup(groupId: String): Int {
        tableGroupFilters.forEachIndexed { index, group ->
            if (group.group_id == groupId) {
                return index
            }
        }
        return -1
    }

    /**
     * Each flag is true only when its setting is exactly true, so a missing setting gives false.
     */
    fun refreshSetting() {
        viewModelScope.launch {
            isTableLayoutEnabled =
                ShopUtil.getShopOperateSetting(shopRepository)?.feature_setting?.table_layout == true

            qrCodeEnabled =
                ShopUtil.getShopOperateSetting(shopRepository)?.feature_setting?.table_setting?.table_qr_code == true
        }
    }

    /**
     * Passes the target table first, since moveTable takes (target, order, source); moveTable
     * launches its own coroutine in viewModelScope.
     */
    fun moveTableWithCheckPayment(targetOrderId: String, moveTableTargetId: String, originalTableId: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                moveTable(moveTableTargetId, targetOrderId, originalTableId)
            }
        }
    }

    /**
     * Asks the server to move the order to the target table. On success it sends the new table
     * order id to order screens, and it sends both table ids as "event_table_list_refresh", which
     * handleOrderUpdateSocketChanged turns into a refresh of just those two rows. The result also
     * goes to eventChannel, which the init block forwards to eventFlow.
     */
    fun moveTable(moveTableTargetId: String, orderId: String, tableId: String) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            tableRepository.changeTable(shopId, orderId, moveTableTargetId)
                .onSuccess { result ->
                    OrderEvents.eventFlow.safeEmit(
                        EventModel("event_current_order_tableNum_refresh", result?.target_table_order_id)
                    )
                    OrderListEvents.eventFlow.safeEmit(
                        EventModel("event_table_list_refresh", listOf(moveTableTargetId, tableId))
                    )
                    eventChannel.value = EventModel("event_success")
                }
                .onFailure {
                    eventChannel.value = EventModel("event_fail")
                }
        }
    }

    /**
     * Cancels the diner-count dialog without placing an order.
     */
    fun resetPendingParams() {
        pendingPlaceOrderParams = null
        showCheckoutState.value = false
    }

    private fun fenveTixSetting() {
        viewModelScope.launch {
            fenveTixState.value = shopRepository.getFenveTixSetting(ShopUtil.getShopId(shopRepository))
        }
    }

    /**
     * Both flags need the shop setting and dine-in mode, and dine-in mode is read once when this
     * runs.
     */
    private fun initOrderSetting() {
        viewModelScope.launch {
            val dineInMode = HomeNavigationHelper.dineInModeState.value

            val orderSetting = ShopUtil.getShopOperateSetting(shopRepository)?.order_setting

            isGuestCountRequired.value = (orderSetting?.requires_guest_count).orFalse() && dineInMode

            isOrderBySeat.value = (orderSetting?.order_by_seat).orFalse() && dineInMode
        }
    }

    /**
     * Loads groups, chooses a group when none is chosen, builds the main flow, launches both
     * counts and reloads non-table items when the layout feature is on. It then reads order
     * settings and marks loading Completed; on failure it sets Error and builds no list.
     */
    fun getTableGroupList() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)

            DataCacheUtil.getTableGroupList(tableRepository, shopId).onSuccess { list ->
                tableGroupFilters.clear()
                if (list != null) {
                    tableGroupFilters.addAll(list)
                }

                if (selectedGroupId.value == null) {
                    // The layout view opens on the first group, falling back to "ALL" when there
                    // are no groups; the list view always starts on "ALL".
                    if (isTableLayoutEnabled && isTableLayoutShown) {
                        selectedGroupId.value = tableGroupFilters.firstOrNull()?.group_id ?: "ALL"
                    } else {
                        selectedGroupId.value = "ALL"
                    }
                }

                // No keyword is passed here, so getTableList uses "".
                getTableList(
                    statusFilterMap["ALL"],
                    if (selectedGroupId.value != "ALL") selectedGroupId.value else null
                )
                queryTableStatusCount()
                queryTableGroupStatusCount()

                if (isTableLayoutEnabled) {
                    // refreshNonTableList suspends, so Completed is set only after it has
                    // finished.
                    refreshNonTableList()
                }

                initOrderSetting()
                loadState.value = LoadState.Completed
            }.onFailure {
                loadState.value = LoadState.Error
            }
        }
    }

    /**
     * Fields are set at once, before anything loads; arguments left out reset the ids to null and
     * turn order mode off. Settings are read before getTableGroupList so that the layout flags are
     * known when it picks the starting group.
     */
    fun initPage(
        tableId: String? = null,
        tableStatus: String? = null,
        tableGroupOrderId: String? = null,
        tableOrderId: String? = null,
        isTableOrderMode: Boolean = false,
    ) {
        this.tableGroupOrderId = tableGroupOrderId
        this.tableOrderId = tableOrderId
        this.tableId = tableId
        this.isTableOrderMode = isTableOrderMode

        viewModelScope.launch {
            // Used by queryTableStatusCount to leave this table out of its own status count.
            currentTableStatus = tableStatus ?: ""
            isTableLayoutEnabled =
                ShopUtil.getShopOperateSetting(shopRepository)?.feature_setting?.table_layout == true
            qrCodeEnabled =
                ShopUtil.getShopOperateSetting(shopRepository)?.feature_setting?.table_setting?.table_qr_code == true
            // The stored choice counts only while the layout feature is enabled.
            isTableLayoutShown =
                CacheStore.getBoolean(Utils.getApp(), "preference_key_show_table_Layout", false) &&
                    isTableLayoutEnabled
            getTableGroupList()
            fenveTixSetting()
            updateCallerIDSetting()
            getShopAccountList()
            if (UserPermissionUtil.hasPermission("check_out")) {
                // This is the only place isCheckoutAllowed is written, so this class never sets it
                // back to false.
                isCheckoutAllowed = true
            }
        }

        // The collector runs in viewModelScope until the ViewModel is cleared. A call while it is
        // running starts no other collector.
        collectStoreManageEvent()
    }

    fun closeTable(tableId: String) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // On success the whole list, the groups and the counts are reloaded.
            tableRepository.closeTable(shopId, tableId)
                .onSuccess {
                    refreshTableList()
                }
                .onFailure {
                    ToastHelper.showError(R.string.common_fail)
                }
        }
    }

    fun updateCallerIDSetting() {
        viewModelScope.launch {
            val callerID = CacheStore.getBoolean(Utils.getApp(), "preference_key_caller_id", false)
            val portStr = CacheStore.getString(
                Utils.getApp(),
                "preference_key_caller_id_port_string",
                ""
            )
            // Caller ID counts as on only when it is switched on and a port string is stored.
            callerIdState.value = callerID && portStr.isNotEmpty()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The print work observer is tied to the owner that creates this observer.
        subscribePrintWork(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Every resume reloads groups and counts and refreshes the list.
        refreshTableList()
    }

    /**
     * Observes print works for the shop of the stored user, using "" when there is no user info,
     * and passes each new list to the print status repository. The observer stops with the owner's
     * lifecycle, and viewModelScope runs on the main dispatcher, which LiveData.observe requires.
     */
    fun subscribePrintWork(lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch {
            try {
                val printWorkDao = printRepository.getPrintWorkDao()
                val shopId = userRepository.getUserInfo()?.user?.shopId ?: ""
                printWorkDao.getPrintWorks(shopId).observe(lifecycleOwner) { printWorks ->
                    printerStatusRepository.updatePrintWorks(printWorks)
                }
            } catch (e: Exception) {
                // Subscription failures are ignored
            }
        }
    }
    // ---- Joined up: the names the table screens call (added) ----

    // The repositories for the view model's helper classes (read through TableViewModelCalls.kt).
    internal val shopRepositoryOf: ShopRepository get() = shopRepository
    internal val tableRepositoryOf: TableRepository get() = tableRepository
    internal val printerRepositoryOf: PrinterRepository get() = printerRepository
    internal val orderRepositoryOf: OrderRepository get() = orderRepository
    internal val printRepositoryOf: PrinterRepository get() = printRepository

    init {
        // Results reported through eventChannel (moving a table) reach the screens that collect
        // eventFlow() too.
        viewModelScope.launch {
            // The StateFlow skips repeated equal values and starts as null, so filterNotNull drops
            // the initial value and only new events are forwarded.
            eventChannel.filterNotNull().collect { eventFlow.emit(it) }
        }
    }

    /** The table last opened or acted on; refreshed alone when the page resumes. */
    private var lastTableId = ""

    /** The dialog about a table that is neither free nor holding an order (offers to close it). */
    private val abnormalTableState = mutableStateOf(false)

    /** Checkout from the table list opens the payment page with rounds only. */
    val printOnCheckout = mutableStateOf(false)

    /** The order type the table page was opened for (title), null for the plain table plan. */
    var orderType: String? = null
        private set

    val selectedTable: TableListItemModel? get() = selectedTableItem
    val isTableSelectionMode: Boolean get() = isTableOrderMode
    val orderSettingFlag: Boolean get() = isCheckoutAllowed
    val tableQrCodeEnabled: Boolean get() = qrCodeEnabled
    val tableLayoutEnabled: Boolean get() = showMoveTableDialog.value
    val eventState get() = eventChannel

    fun eventFlow(): MutableSharedFlow<EventModel> = eventFlow

    /**
     * The property isMoveTableMode already compiles to a JVM getter named isMoveTableMode(), so
     * the function needs a different JVM name; the same holds for the next two functions.
     */
    @JvmName("isMoveTableModeNow")
    fun isMoveTableMode(): Boolean = isMoveTableMode

    @JvmName("isTableLayoutShownNow")
    fun isTableLayoutShown(): Boolean = isTableLayoutShown

    @JvmName("isTableLayoutEnabledNow")
    fun isTableLayoutEnabled(): Boolean = isTableLayoutEnabled

    fun selectedTableId(): String = selectedTableId

    /**
     * Returns a new state holding a copy of the current value each time, so writes to it do not
     * change isMoveTableMode.
     */
    fun getMoveTableModeState(): MutableState<Boolean> = mutableStateOf(isMoveTableMode)
    /**
     * Renamed on the JVM because the property searchInput already has the getter getSearchInput();
     * getSearchOrderState and getTableNumState below clash with their properties' getters in the
     * same way.
     */
    @JvmName("searchInputState")
    fun getSearchInput(): MutableState<String> = searchInput
    @JvmName("searchOrderStateOf")
    fun getSearchOrderState(): MutableState<Boolean> = searchOrderState
    @JvmName("tableNumStateOf")
    fun getTableNumState(): MutableState<String?> = tableNumState

    fun searchPagingFlow(): Flow<PagingData<TableListItemModel>>? = pagingTableFlow
    fun pagingFlow(): Flow<PagingData<TableListItemModel>>? = pagingTableListFlow
    fun searchPagingItems(): LazyPagingItems<TableListItemModel>? = searchPagingItems
    fun nonTableListPagingItems(): LazyPagingItems<TableListItemModel>? = tableListPagingItems
    fun tableListItems(): LazyPagingItems<TableListItemModel>? = tableListPagingItems

    /**
     * Renamed on the JVM because the searchPagingItems property already generates a setter with
     * this name; setTableListPagingItems below is renamed for the same reason.
     */
    @JvmName("bindSearchPagingItems")
    fun setSearchPagingItems(items: LazyPagingItems<TableListItemModel>?) {
        searchPagingItems = items
    }

    @JvmName("bindTableListPagingItems")
    fun setTableListPagingItems(items: LazyPagingItems<TableListItemModel>?) {
        // The items bound here are the ones refreshTableList refreshes and refreshTable patches in
        // place.
        tableListPagingItems = items
    }

    /**
     * Stores the id in lastTableId, which the three getters below return.
     */
    fun setTableGroupName(tableId: String) {
        lastTableId = tableId
    }

    fun getTableGroupName(): String = lastTableId
    fun currentSearch(): String = lastTableId
    fun currentTableNum(): String = lastTableId

    fun showAbnormalTips(): MutableState<Boolean> = abnormalTableState
    fun isSelectedTableDialogShown(): MutableState<Boolean> = abnormalTableState
    fun tableOrdersVisible(): MutableState<Boolean> = abnormalTableState

    /** An empty table asks for the number of diners first when the shop requires a guest count. */
    fun isEmptyTableDialogShown(): MutableState<Boolean> = isGuestCountRequired
    fun selectModeState(): MutableState<Boolean> = isGuestCountRequired

    /**
     * Both this and the overload below open the diner-count dialog; the (String, String)
     * selectTable is told apart from selectTable(model) by its argument types.
     */
    fun showEmptyTableDialog(tableNum: String, tableId: String) = showEditPeopleDiningNumber(tableNum, tableId)
    fun selectTable(tableNum: String, tableId: String) = showEditPeopleDiningNumber(tableNum, tableId)

    fun showPeopleDiningNumber(): MutableState<Boolean> = showCheckoutState
    fun placeOrderParams(): EmptyPlaceOrderParamsModel? = pendingPlaceOrderParams

    /** Picking a table for an order (SelectTableActivity): a free table is handed back. */
    fun isOrderNavigationMode(): Boolean = isTableOrderMode
    fun isPickingTable(): Boolean = isTableOrderMode

    fun isHeaderEntryHidden(): Boolean = isMoveTableMode
    fun isHeaderEntryDisabled(): Boolean = isTableOrderMode

    fun isTableLayoutFeature(): Boolean = isTableLayoutEnabled
    /**
     * Writing this flag changes whether refreshTableList and getTableGroupList reload non-table
     * items.
     */
    fun setTableLayoutFeature(enabled: Boolean) {
        isTableLayoutEnabled = enabled
    }

    // Moving an order: the picked target table and the move dialog.
    fun setTableNumber(tableNum: String) {
        selectedTableNum = tableNum
    }

    fun setTableGroupOrderId(tableId: String) {
        selectedTableId = tableId
    }

    /**
     * Renamed on the JVM because it clashes with the setter of filterTabTitle; setSearchGroupName
     * below clashes with the setter of searchGroupName in the same way.
     */
    @JvmName("changeFilterTabTitle")
    fun setFilterTabTitle(status: String) {
        filterTabTitle = status
    }

    /**
     * tableLayoutEnabled reads back the value written here.
     */
    fun setTableLayoutState(show: Boolean) {
        showMoveTableDialog.value = show
    }

    /**
     * refreshTableList clears this flag again after loading groups, whether the load succeeds or
     * fails.
     */
    fun setRefreshing(refreshing: Boolean) {
        isRefreshing.value = refreshing
    }

    @JvmName("changeSearchGroupName")
    fun setSearchGroupName(name: String) {
        searchGroupName = name
    }

    fun setTableListOrderNum(tableNum: String) {
        selectedTableNum = tableNum
    }

    /** The order being moved, the picked target table and the table it comes from. */
    fun moveSourceOrderId(): String = movingOrderId
    fun moveSourceTableNum(): String = selectedTableId
    fun moveTargetTableId(): String? = tableId
    fun moveTargetTableNum(): String = selectedTableId

    // Transfer of a table's order to another staff member.
    fun showSelectStaffDialog(): MutableState<Boolean> = showTableDetail
    fun accountList(): List<OnGoingShiftStaffItemModel> = onGoingShiftStaffs

    /**
     * Runs TransferOrderCoroutine with the chosen user id and this view model inside
     * viewModelScope.
     */
    fun selectStaff(userId: String?) {
        viewModelScope.launch {
            TransferOrderCoroutine(userId, this@TableViewModel)()
        }
    }

    fun topBarState(): MutableState<Boolean> = isRefreshing

    /** The table plan opened as a page of its own ([orderType] is the order type it is for). */
    fun initData(orderType: String?) {
        this.orderType = orderType
        // Called with no arguments, so the ids are reset to null and order mode is off.
        initPage()
    }

    /** Picking a table for an order. */
    fun loadTables(refresh: Boolean = true) {
        // initPage already loads the groups and builds the list, so with refresh true the group
        // list is fetched a second time through refreshTableList.
        initPage(isTableOrderMode = true)
        if (refresh) refreshTableList()
    }

    /** The table page's first view loads the plan (initPage); later calls reload it. */
    fun reloadTables(interval: Long = 0L) = if (loadState.value == LoadState.Completed) refreshTableList(interval) else initPage()

    /**
     * Passes only the delay on to refreshTableList.
     */
    fun reloadTable(delay: Long = 0L, showLoading: Boolean = true) = refreshTableList(delay)

    /**
     * This overload needs an argument, so the bare refreshTableList() call here resolves to the
     * overload with default parameters, while a call such as refreshTableList(true) resolves to
     * this one.
     */
    fun refreshTableList(showLoading: Boolean) = refreshTableList()

    fun resetTableState() = refreshTableList()

    fun onCheckoutSuccess() = refreshTableList()

    /** An order-list refresh event: the tables it names are refreshed, otherwise the whole list. */
    fun handleOrderUpdateSocketChanged(event: EventModel?, context: Context) {
        // Any other event name is ignored.
        if (event?.event != "event_table_list_refresh") return
        // Entries are turned into strings and nulls are dropped; data that is not a list gives
        // null.
        val tableIds = (event.data as? List<*>)?.mapNotNull { it?.toString() }
        if (!tableIds.isNullOrEmpty()) {
            // The first id is recorded as the last table acted on.
            setTableGroupName(tableIds[0])
            refreshTable(tableIds)
        } else {
            // For example, "event_table_list_refresh" with no data reloads the whole list after a
            // 400 ms wait.
            refreshTableList(400L)
        }
    }
    /** Tables named by a push message (an id may be missing). */
    @JvmName("refreshTablesOf")
    fun refreshTable(tableIds: List<String?>) = refreshTable(tableIds.filterNotNull())

    /**
     * Prints the new temporary QR code of each table on the shop's receipt printers, and on the
     * cloud printer.
     */
    private suspend fun PrinterRepository.printTableCode(model: GenerateTableCodeModel) {
        val shopId = ShopUtil.getShopId(shopRepository)
        val language = LanguageUtil.getLanguageCode()
        // Null items print nothing, and an item without a code in its list is skipped.
        model.items.orEmpty().forEach { item ->
            val code = item.table_code_list?.lastOrNull()?.code ?: return@forEach
            // The two flags go to the callbacks passed to printReceipts and are read after it
            // returns.
            val printerEmpty = Ref.BooleanRef()
            val connectFailed = Ref.BooleanRef()
            // Only printers from getUniversalReceiptPrinters for this shop are used; a null
            // kitchen setting is replaced with a default KitchenSetting before each print job
            // runs.
            PrinterHelper.printReceipts(
                "temporary_table_code",
                getUniversalReceiptPrinters(shopId),
                true,
                null,
                SetFlagActionA(printerEmpty),
                SetFlagActionB(connectFailed)
            ) { count, sn, printer, kitchenSetting ->
                PrintTemporaryCodeCoroutine(this@TableViewModel, code, language, code)(
                    count, sn, printer, kitchenSetting ?: com.fensaren.export_db.entity.KitchenSetting()
                )
            }
            // The cloud print is requested for every code, whatever the outcome of the local
            // printers.
            val cloudResult = tableRepository.cloudPrintTemporaryCode(shopId, code)
            // A fail toast appears only when the cloud print failed and one of the two flags is
            // set. For example, a cloud failure with both flags still false shows nothing.
            if (cloudResult.isFailure && (printerEmpty.element || connectFailed.element)) {
                ToastHelper.showFail()
            }
        }
    }
}
