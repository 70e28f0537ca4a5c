/*
 * Backs a transactions-and-tips screen. It holds Compose state for the tabs, filters, time range
 * and sort order, builds the paged transaction query, loads single transaction details and sends
 * tip adjustments to a PAX terminal. initPage is the entry point: it sets up tabs, the default
 * range, permissions, pay channels and servers, then calls getOrderTransactionList to create
 * transactionPagingFlow. Later filter changes go through onSearchChanged, which rewrites the
 * paging query map in place and refreshes pagingItems instead of building a new flow.
 * updateTransaction copies fresh detail fields into the matching loaded row, and adjustTips
 * resolves a terminal address before calling PaxSiPayManager.
 */
package com.fensaren.module_order_list.transaction

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.data.order.model.transaction.toOrderTransactionItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.model.PayChannelItemModel
import com.fensaren.data.shop.model.ShopAccountListItemModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.checkPermission
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.model.LabelValueBean
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.view_model.OrderListBaseViewModel
import app.util.DateFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.log.LogUtils
import app.pax.pay.PaxSiPayManager
import payment.getPayChannelName
import query.buildOrderQuery
import teleport.TeleportManager
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.UserPermissionUtil
import java.util.Calendar
import java.util.TimeZone

/**
 * Three of the repositories are internal, so other code in the module can reach them.
 * userRepository is private and is read only in initPage.
 */
class TransactionTipsViewModel(
    internal val shopRepository: ShopRepository,
    internal val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    internal val checkoutRepository: CheckoutRepository
) : OrderListBaseViewModel() {

    /**
     * Filled by initPage with one or two titles: the transactions tab, plus the tip-entry tab only
     * when hasTipPermission is true.
     */
    val tabTitles: SnapshotStateList<String> = mutableStateListOf()
    /**
     * Index into tabTitles. onSearchChanged reads it to choose between the status filter (0) and
     * the tips filters (1).
     */
    val selectedTab: MutableState<Int> = mutableStateOf(0)

    val queryState: MutableState<TeleportManager> = mutableStateOf(TeleportManager())
    /**
     * Set from the user's "all_transaction_view" permission in initPage. When it is false,
     * serverFilter is pinned to the user's own id.
     */
    val canViewAllTransactions: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Holds only the open online and offline channels loaded in initPage. getFilterOptions reads
     * it to build the payment-method choices.
     */
    var payChannels: MutableList<PayChannelItemModel> = ArrayList()
        private set
    /**
     * Shop accounts loaded in initPage. Each one becomes a server filter option keyed by user_id.
     */
    var servers: MutableList<ShopAccountListItemModel> = ArrayList()
        private set
    val tipsEnabled: MutableState<Boolean> = mutableStateOf(false)
    var searchKeyword: String = ""

    /**
     * Epoch milliseconds. initPage and updateTimeRange set both bounds, and every query built here
     * passes them as startTimestamp and endTimestamp.
     */
    val startTime: MutableState<Long> = mutableStateOf(0L)
    val endTime: MutableState<Long> = mutableStateOf(0L)
    /**
     * Either "desc" or whatever updateSortOrder receives. It is passed as-is to buildOrderQuery in
     * onSearchChanged, and initPage resets it to "desc".
     */
    var sortOrder: MutableState<String> = mutableStateOf("desc")
        private set
    var pageLoadState: LoadState by mutableStateOf(LoadState.NoLoading)
    /**
     * Written only by getTransactionDetail, with pageLoadState tracking that request.
     */
    val transactionDetailState: MutableState<OrderTransactionDetailModel?> = mutableStateOf(null)

    val searchText2: MutableState<String?> = mutableStateOf(null)
    var tipsLoadState: LoadState by mutableStateOf(LoadState.NoLoading)
    /**
     * Written by both submitTips and updateTransaction, so whichever of those requests finishes
     * last wins.
     */
    val transactionDetailHolder: MutableState<OrderTransactionDetailModel?> = mutableStateOf(null)
    val deviceFilter: MutableState<String?> = mutableStateOf(null)
    val calculatorOutputState: MutableState<CalculatorOutputModel> = mutableStateOf(CalculatorOutputModel())
    var isPending: Boolean by mutableStateOf(false)
    /**
     * Its value carries no meaning. updateTransaction flips it so readers of this state recompose
     * after a row object was changed in place.
     */
    var isRefreshing: Boolean by mutableStateOf(false)
    /**
     * Created on first access and then reused for every tip adjustment from this view model.
     */
    val paxManager by lazy { PaxSiPayManager.Companion.getInstance() }
    var hasTipPermission: Boolean by mutableStateOf(false)

    /**
     * Created by getOrderTransactionList from the current paging map. onSearchChanged does not
     * replace it.
     */
    var transactionPagingFlow: Flow<PagingData<OrderTransactionItemModel>>? by mutableStateOf(null)
    /**
     * Assigned from outside this class. updateTransaction scans it, and onSearchChanged refreshes
     * it; both do nothing to the list while it is null.
     */
    var pagingItems: LazyPagingItems<OrderTransactionItemModel>? by mutableStateOf(null)

    /**
     * A null filter means nothing is selected: getFilterLabel then shows the "all" text, and the
     * query receives null for that field.
     */
    var serverFilter: String? = null
    var tipsStatusFilter: String? = null
    var statusFilter: String? = null
    var selectedPayChannel: PayChannelItemModel? = null
    var selectedPageSize: Int? = null

    /**
     * One job per request kind. Each launcher cancels the previous job of its kind, so a slow
     * earlier response cannot overwrite a newer one.
     */
    private var detailJob: Job? = null
    private var itemJob: Job? = null
    private var updateJob: Job? = null

    val hasMorePages: MutableState<Boolean> = mutableStateOf(false)
    private val loadingFlags = arrayOf(
        hasMore,
        showFilter,
        isEmpty
    )

    /**
     * Both bounds are stored before onSearchChanged runs, so the rebuilt query sees the new range
     * as a pair.
     */
    fun updateTimeRange(start: Long, end: Long) {
        startTime.value = start
        endTime.value = end
        onSearchChanged()
    }

    /**
     * Stores the new order, then rebuilds the query and refreshes the list through
     * onSearchChanged.
     */
    fun updateSortOrder(time: String) {
        sortOrder.value = time
        onSearchChanged()
    }

    /**
     * Asks for the "payments_hub" terminal list only when the shop's payment configuration has a
     * channel with that enum. A null configuration or channel list counts as false. The returned
     * list is not used here.
     */
    fun updatePaxThirdParty() {
        viewModelScope.launch {
            val paymentConfigurationModel = ShopUtil.getPaymentConfiguration(shopRepository)
            val hesEnabled =
                paymentConfigurationModel?.payChannelList?.any { it.enum == "payments_hub" }
                    ?: false
            if (hesEnabled) {
                val shopId = ShopUtil.getShopId2(shopRepository)
                shopRepository.getThirdPartyTerminalList(shopId, "payments_hub", false)
            }
        }
    }

    /**
     * Builds the choices for one filter dropdown. Each list starts with an "all" entry whose value
     * is an empty string, and an unknown type returns an empty list.
     */
    fun getFilterOptions(type: String): List<LabelValueBean> {
        val options = mutableListOf<LabelValueBean>()
        when (type) {
            "Transaction_Status" -> {
                return listOf(
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_all_status), ""),
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_sale), "sale"),
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_settled), "settled"),
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_captured), "captured"),
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_auth), "auth"),
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_refunded), "refunded"),
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_voided), "voided")
                )
            }

            "Transaction_Server" -> {
                options.add(LabelValueBean(StringResUtils.getStringResource(R.string.transaction_all_servers), ""))
                // Label falls back from nickname to account to ""; value falls back to "". Two
                // accounts without user_id would therefore share the value "".
                for (item in servers) {
                    options.add(
                        LabelValueBean(
                            item.nickname ?: item.account ?: "",
                            item.user_id ?: ""
                        )
                    )
                }
                return options
            }

            "Transaction_PayChannel" -> {
                options.add(LabelValueBean(StringResUtils.getStringResource(R.string.transaction_all_methods), ""))
                for (item in payChannels) {
                    // Channels that share pay_channel are told apart only by this suffix. For
                    // example, edcType "X" gives the label "<channel name>(X)", while both options
                    // keep the same value. getFilterLabel relies on this suffix.
                    val suffix =
                        if (!item.edcType.isNullOrEmpty()) "(${item.edcType})" else ""
                    options.add(
                        LabelValueBean(
                            getPayChannelName(item.pay_channel, item.sub_channel) + suffix,
                            item.pay_channel
                        )
                    )
                }
                return options
            }

            "Transaction_Tips_Enter_Status" -> {
                return listOf(
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_all_status), ""),
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_entered), "entered"),
                    LabelValueBean(StringResUtils.getStringResource(R.string.transaction_unentered), "not_entered")
                )
            }
        }
        return listOf()
    }

    /**
     * Re-fetches one transaction after it changed and patches the list without a reload. On
     * success it stores the detail in transactionDetailHolder, converts it to a list item, and
     * copies its fields onto the first loaded row with the same id. A failed request changes
     * nothing.
     */
    fun updateTransaction(transactionId: String) {
        updateJob?.cancel()
        updateJob = viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = orderRepository.getTransactionDetail(shopId, transactionId)
            if (result.isSuccess) {
                transactionDetailHolder.value = result.getOrNull()
                val dataDetail = transactionDetailHolder.value
                if (dataDetail != null) {
                    val selectedDetailData = dataDetail.toOrderTransactionItemModel()
                    val items = pagingItems
                    if (items != null) {
                        // Only rows in the current itemCount are searched. If the transaction is
                        // not among them, only transactionDetailHolder is updated.
                        for (i in 0 until items.itemCount) {
                            val data = items[i]
                            if (data?.id == transactionId) {
                                // Fields are assigned onto the existing row object rather than
                                // swapping the row, so the paging data itself is not reloaded.
                                items[i]?.id = selectedDetailData.id
                                items[i]?.create_at = selectedDetailData.create_at
                                items[i]?.bill_number = selectedDetailData.bill_number
                                items[i]?.table_num = selectedDetailData.table_num
                                items[i]?.pick_up_code = selectedDetailData.pick_up_code
                                items[i]?.pay_channel = selectedDetailData.pay_channel
                                items[i]?.pay_sub_channel =
                                    selectedDetailData.pay_sub_channel
                                items[i]?.card_details = selectedDetailData.card_details
                                items[i]?.third_party_payment_info =
                                    selectedDetailData.third_party_payment_info
                                items[i]?.status = selectedDetailData.status
                                items[i]?.amount = selectedDetailData.amount
                                items[i]?.total_amount = selectedDetailData.total_amount
                                items[i]?.tips_amount = selectedDetailData.tips_amount
                                items[i]?.tips_ratio = selectedDetailData.tips_ratio
                                items[i]?.cashier = selectedDetailData.cashier
                                items[i]?.device_id = selectedDetailData.device_id
                                items[i]?.device_name = selectedDetailData.device_name
                                items[i]?.order_id = selectedDetailData.order_id
                                items[i]?.third_party_trans_id =
                                    selectedDetailData.third_party_trans_id
                                items[i]?.third_party_payment_info =
                                    selectedDetailData.third_party_payment_info
                                items[i]?.is_refunded_success =
                                    selectedDetailData.is_refunded_success
                                items[i]?.is_shift_end = selectedDetailData.is_shift_end
                                items[i]?.is_delivery_transaction =
                                    selectedDetailData.is_delivery_transaction
                                // Toggled only to make the list recompose with the updated row
                                isRefreshing = !isRefreshing
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Text for a filter button. A null filter gives the fixed "all" string. Otherwise the label of
     * the option whose value matches is shown, or "" when no option matches, for example a server
     * that was not in the loaded list.
     */
    fun getFilterLabel(type: String): String {
        return when (type) {
            "Transaction_Status" -> {
                if (statusFilter == null) {
                    StringResUtils.getStringResource(R.string.transaction_all_status)
                } else {
                    getFilterOptions(type).find { item ->
                        statusFilter == item.value
                    }?.label ?: ""
                }
            }

            "Transaction_Server" -> {
                if (serverFilter == null) {
                    StringResUtils.getStringResource(R.string.transaction_all_servers)
                } else {
                    getFilterOptions(type).find { serverFilter == it.value }?.label ?: ""
                }
            }

            "Transaction_PayChannel" -> {
                if (selectedPayChannel == null) {
                    StringResUtils.getStringResource(R.string.transaction_all_methods)
                } else {
                    // The value alone cannot tell channels apart when they share pay_channel. So
                    // when the selection has a non-empty edcType, the label must also contain it:
                    // with options "Name(A)" and "Name(B)", selecting edcType "B" yields
                    // "Name(B)".
                    getFilterOptions(type).find {
                        selectedPayChannel!!.pay_channel == it.value && (
                                selectedPayChannel!!.edcType?.isNotEmpty() != true ||
                                        it.label.contains(selectedPayChannel!!.edcType!!)
                                )
                    }?.label ?: ""
                }
            }

            "Transaction_Tips_Enter_Status" -> {
                if (tipsStatusFilter == null) {
                    // This null case uses transaction_all_tips_status, while the matching option
                    // built by getFilterOptions is labelled transaction_all_status.
                    StringResUtils.getStringResource(R.string.transaction_all_tips_status)
                } else {
                    getFilterOptions(type).find {
                        tipsStatusFilter == it.value
                    }?.label ?: ""
                }
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Builds the first paging query and creates transactionPagingFlow from it. It is called from
     * initPage with sendTo set to serverFilter, so a user without the all-view permission starts
     * with only their own transactions.
     */
    fun getOrderTransactionList(
        startDate: String? = null,
        endDate: String? = null,
        paymentStatus: String? = null,
        sendTo: String? = null,
        transactionId: String? = null,
        billNumber: List<String>? = null,
        customerName: String? = null
    ) {
        viewModelScope.launch {
            val fetchedShopId = ShopUtil.getShopId2(shopRepository)
            // The query is stored with setTransactionPagingMap before the flow is created from
            // getTransactionPagingMap. The flow is therefore built from the same map that
            // onSearchChanged later clears and refills.
            setTransactionPagingMap(
                orderRepository.buildOrderQuery(
                    fetchedShopId,
                    startDate,
                    endDate,
                    paymentStatus,
                    sendTo,
                    transactionId,
                    billNumber,
                    customerName,
                    startTimestamp = startTime.value,
                    endTimestamp = endTime.value,
                    payChannel = selectedPayChannel?.edcType
                )
            )
            transactionPagingFlow = orderRepository.getOrderTransactionsFlow(getTransactionPagingMap())
        }
    }

    /**
     * Loads one transaction for the detail view. pageLoadState moves to Loading, then to Completed
     * on success or Error when the result holds an exception.
     */
    fun getTransactionDetail(transactionId: String) {
        detailJob?.cancel()
        detailJob = viewModelScope.launch {
            pageLoadState = LoadState.Loading
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = orderRepository.getTransactionDetail(shopId, transactionId)
            if (result.isSuccess) {
                transactionDetailState.value = result.getOrNull()
                pageLoadState = LoadState.Completed
            }
            if (result.exceptionOrNull() != null) {
                pageLoadState = LoadState.Error
            }
        }
    }

    /**
     * Loads the full detail of the row whose tip is being entered into transactionDetailHolder,
     * tracked by tipsLoadState. A null item sends an empty id to getTransactionDetail.
     */
    fun submitTips(item: OrderTransactionItemModel?) {
        itemJob?.cancel()
        itemJob = viewModelScope.launch {
            tipsLoadState = LoadState.Loading
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = orderRepository.getTransactionDetail(shopId, item?.id ?: "")
            if (result.isSuccess) {
                transactionDetailHolder.value = result.getOrNull()
                tipsLoadState = LoadState.Completed
            }
            if (result.exceptionOrNull() != null) {
                tipsLoadState = LoadState.Error
            }
        }
    }

    /**
     * Rebuilds the query from the current tab, filters, sort order and range, then refreshes the
     * visible list. All state is read inside the coroutine, after getShopId2 returns, so it
     * reflects values at that moment.
     */
    override fun onSearchChanged() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            // Tab 0 passes statusFilter, a null status list and "" for tips status. Tab 1 passes
            // "" for status, the list auth/captured/sale and tipsStatusFilter. Any other index
            // passes "" and null for all three.
            val paramsMap = orderRepository.buildOrderQuery(
                shopId,
                getSearchText().value,
                selectedPayChannel?.pay_channel,
                selectedPayChannel?.sub_channel,
                serverFilter,
                if (selectedTab.value == 0) statusFilter else "",
                if (selectedTab.value == 1) listOf("auth", "captured", "sale") else null,
                if (selectedTab.value == 1) tipsStatusFilter else "",
                sortOrder.value,
                startTimestamp = startTime.value,
                endTimestamp = endTime.value,
                payChannel = selectedPayChannel?.edcType
            )
            // The map is cleared and refilled in place rather than replaced, so whatever already
            // holds this map sees the new query when the list refreshes.
            getTransactionPagingMap().let { params ->
                params.clear()
                params.putAll(paramsMap)
            }
            pagingItems?.refresh()
        }
    }

    /**
     * Gives 8 columns, or 10 when MoneyFormatter.enabled adds the tips and total columns before
     * the server column. Row cells have to follow this same order.
     */
    fun getTransactionTableHeaders(): List<String> {
        val headers = mutableListOf(
            "#",
            StringResUtils.getStringResource(R.string.tips_date_time),
            StringResUtils.getStringResource(R.string.bill_number_bill_no),
            StringResUtils.getStringResource(R.string.order_list_header_payment_method),
            StringResUtils.getStringResource(R.string.payment_card_types),
            StringResUtils.getStringResource(R.string.order_list_header_status),
            StringResUtils.getStringResource(R.string.bill_checkout)
        )
        if (MoneyFormatter.enabled) {
            headers.add(StringResUtils.getStringResource(R.string.tips_xiaofei))
            headers.add(StringResUtils.getStringResource(R.string.common_total))
        }
        headers.add(StringResUtils.getStringResource(R.string.server))
        return headers
    }

    /**
     * Entry point for the screen; everything runs in one coroutine in the order shown. Permissions
     * and serverFilter are set before getOrderTransactionList is called, because that call reads
     * serverFilter.
     */
    fun initPage() {
        viewModelScope.launch {
            // Both conditions are required, so tabTitles gets the tip-entry tab only when
            // MoneyFormatter.enabled is true and the user has the "tips" permission.
            hasTipPermission = MoneyFormatter.enabled && UserPermissionUtil.checkPermission("tips")
            tabTitles.clear()
            tabTitles.add(StringResUtils.getStringResource(R.string.transaction_transactions))
            if (hasTipPermission) {
                tabTitles.add(StringResUtils.getStringResource(R.string.transaction_tip_entry))
            }
            selectedTab.value = 0
            sortOrder.value = "desc"
            // Default range: from midnight two days ago to the end of today
            val calendar = Calendar.getInstance(TimeZone.getTimeZone(DateFormatter.timeZoneId))
            calendar[11] = 0
            calendar[12] = 0
            calendar[13] = 0
            calendar[14] = 0
            // Captured after the time fields are cleared, so it is the start of today in
            // DateFormatter's zone.
            val startOfTodayTimestamp = calendar.timeInMillis
            calendar.add(6, -2)
            val localTimestamp = calendar.timeInMillis
            startTime.value = localTimestamp
            // Adding 24 * 60 * 60 * 1000 - 1 = 86,399,999 ms to the start of today gives the last
            // millisecond of today. With startTime two days earlier, the range covers three
            // calendar days.
            endTime.value = startOfTodayTimestamp + 24 * 60 * 60 * 1000 - 1
            searchText2.value = null
            deviceFilter.value = null
            userRepository.getUserInfoFromLocal()?.user?.let { user ->
                canViewAllTransactions.value = user.checkPermission("all_transaction_view")
                if (!canViewAllTransactions.value) {
                    serverFilter = user.userId
                }
            }
            val shopId = ShopUtil.getShopId2(shopRepository)
            val fetchedPayChannels = shopRepository.getPayChannel(shopId)
            // Only channels with is_open == true are kept, and a null is_open is dropped. Offline
            // channels come before online ones, which is the order shown in the dropdown.
            fetchedPayChannels.onSuccess {
                payChannels.clear()
                payChannels.addAll(
                    it.payChannelList.filter { ch -> ch.is_open == true }
                )
                payChannels.addAll(
                    it.onlinePayChannelList.filter { ch -> ch.is_open == true }
                )
            }
            val shopId1 = ShopUtil.getShopId2(shopRepository)
            val serverList = shopRepository.getShopAccountList(shopId1)
            // A failed account request leaves servers as they were, so the server dropdown would
            // show only the "all" entry on a first load.
            serverList.onSuccess {
                servers.clear()
                servers.addAll(it)
            }
            // Both calls launch their own coroutines, so this one neither waits for the terminal
            // request nor for the flow to be created before setting Completed.
            updatePaxThirdParty()
            getOrderTransactionList(sendTo = serverFilter)
            setLoadState(LoadState.Completed)
        }
    }

    /**
     * Runs the PAX tip adjustment and calls onSuccess only when it returns success. A failure
     * result ends here with no callback.
     */
    fun adjustTips(
        context: Context,
        tipsAmount: Long,
        transaction: OrderTransactionDetailModel,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            paxTransactionAdjust(context, tipsAmount, transaction).onSuccess {
                onSuccess()
            }
        }
    }

    /**
     * Resolves the terminal address and asks the PAX manager to adjust the tip. First choice is
     * the "payments_hub" terminal whose terminal_id equals the transaction's device_id. If its ip
     * or port is blank, the locally configured terminal is used, but only when it is PAX and its
     * sn equals device_id. If neither source gives both values, it returns PaxNoTerminalException
     * with code "2".
     */
    suspend fun paxTransactionAdjust(
        context: Context,
        tipsAmount: Long,
        transaction: OrderTransactionDetailModel
    ): Result<PaxSiPayResponseModel> {
        val shopId = ShopUtil.getShopId2(shopRepository)
        // An empty shop id is only logged. The lookup continues with it.
        if (shopId.isEmpty()) {
            LogUtils.writeLog(
                "Exception",
                mapOf(
                    "func" to "paxTransactionAdjust",
                    "msg" to "shopId is empty",
                    "orderId" to transaction.order_id,
                    "callStack" to LogUtils.buildCallStack()
                )
            )
        }
        val terminalList = shopRepository.getThirdPartyTerminalList(
            shopId,
            "payments_hub",
            true
        )
        var paxModel: ThirdPartyTerminalItemModel? = null
        if (terminalList.isNullOrEmpty()) {
            LogUtils.writeLog(
                "Exception",
                mapOf(
                    "func" to "paxTransactionAdjust",
                    "msg" to "ThirdPartyTerminalList isNullOrEmpty",
                    "shopId" to shopId,
                    "orderId" to transaction.order_id,
                    "terminalList" to terminalList?.size,
                    "callStack" to LogUtils.buildCallStack()
                )
            )
        } else {
            // Matches by terminal identity, so a transaction can only be adjusted on the terminal
            // that recorded it.
            paxModel = terminalList.find { it.terminal_id == transaction.device_id }
            if (paxModel == null) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "paxTransactionAdjust",
                        "msg" to "terminal not found",
                        "shopId" to shopId,
                        "orderId" to transaction.order_id,
                        "device_id" to transaction.device_id,
                        "terminalList.size" to terminalList.size,
                        "terminalList" to terminalList,
                        "callStack" to LogUtils.buildCallStack()
                    )
                )
            }
        }
        var ip: String? = paxModel?.ip
        var port: String? = paxModel?.port
        // Without a usable terminal address, fall back to the configured PAX terminal of this device
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            // The log is written only when a terminal matched but its address was incomplete. A
            // missing terminal was already logged above.
            if (null != paxModel) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "paxTransactionAdjust",
                        "msg" to "ip or port err",
                        "orderId" to transaction.order_id,
                        "ip" to paxModel.ip,
                        "port" to paxModel.port,
                        "paxModel" to paxModel,
                        "callStack" to LogUtils.buildCallStack()
                    )
                )
            }
            val terminalConfig = shopRepository.getPaymentTerminalConfig()
            if (terminalConfig == null || terminalConfig.brandInfo != TerminalBrandInfo.PAX || terminalConfig.sn != transaction.device_id) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "paxTransactionAdjust",
                        "msg" to "terminalConfig is null or pax != pax or sn != device_id",
                        "orderId" to transaction.order_id,
                        "device_id" to transaction.device_id,
                        "sn" to (terminalConfig?.sn ?: "null"),
                        "brandInfo" to (terminalConfig?.brandInfo ?: "null"),
                        "ip" to (terminalConfig?.ip ?: "null"),
                        "port" to (terminalConfig?.port ?: "null"),
                        "terminalConfig" to (terminalConfig ?: "null"),
                        "callStack" to LogUtils.buildCallStack()
                    )
                )
            } else {
                // Both values are replaced from the config, even if one of the matched terminal's
                // values was usable.
                ip = terminalConfig.ip
                port = terminalConfig.port
            }
        }
        // Covers every case where no address was resolved, including a config whose own ip or port
        // is blank.
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            return Result.failure(
                PaxNoTerminalException(
                    "2",
                    StringResUtils.getFormattedString(
                        R.string.payment_terminal_no_terminal_sn,
                        transaction.device_id ?: ""
                    )
                )
            )
        }
        // The address must be set before adjustTransaction runs, because the manager instance is
        // shared across calls.
        paxManager.setTerminalAddress(ip, port)
        // The tip goes out as a plain decimal string, for example 250 becomes "250". A null
        // third_party_trans_id is sent as "".
        return paxManager.adjustTransaction(
            context,
            transaction.third_party_trans_id ?: "",
            tipsAmount.toString(),
            transaction.device_id,
            ShopUtil.getShopId2(shopRepository),
            shopRepository
        )
    }
}
