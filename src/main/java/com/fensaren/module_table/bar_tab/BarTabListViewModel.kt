/*
 * Runs the bar tab list screen. It keeps Compose state for the tab list, its dialogs and payment
 * progress, loads tabs and settings from the repositories, and opens tabs with or without a card
 * pre-authorisation. startPreAuth picks the pre-auth flow from the configured payment method: a
 * PAX terminal, a Dejavoo deeplink, or a server-side flow. The server-side flows share a small
 * state machine (payState and payStarted, guarded by payLock) and an epoch counter. beginPaying
 * takes the current epoch, voiding increments it, and every poll step or callback checks its
 * epoch, so results from a voided round are dropped. Voiding either cancels local work or asks the
 * server to close the pending payment record before the state is reset.
 */
package com.fensaren.module_table.bar_tab

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cds.CdsStore
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import com.fensaren.data.bar_tab.model.BarTabListItemModel
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.checkout.model.OfflinePayResultStatusEnum
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.data.pay.pax_si.exception.PaxReportNoTerminalException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.checkPermission
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_checkout.ui.view.screen2.Screen2UiState
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_table.R
import com.fensaren.module_table.model.TempDataAfterPreAuthSuccessModel
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.CommonException
import com.fensaren.project_common.net.OfflinePayCancelRejectedChannelTxSucceededException
import app.customer.state.CustomerScreenState
import ext.toBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import login.LoginService
import app.order.route.OrderNavigator
import pax.PaxSiManager
import screen.LeftPanelState
import screen.ScreenState
import app.websocket.AppWebSocketManager
import app.ui.state.SharedBooleanState
import app.shift.ShopSettingsStore
import app.util.DateFormatter
import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import java.util.concurrent.atomic.AtomicInteger

/**
 * The class is also a lifecycle observer so the hosting screen can attach the Dejavoo manager in
 * onCreate. The injected repositories and login service are kept for the whole life of the view
 * model.
 */
class BarTabListViewModel(private val barTabRepository: BarTabRepository,
                          private val shopRepository: ShopRepository,
                          private val loginService: LoginService,
                          private val orderRepository: OrderRepository,
                          private val checkoutRepository: CheckoutRepository) : ViewModel(),
    DefaultLifecycleObserver {
    /**
     * refreshBarTabList replaces this list on each successful load. createBarTab then looks up the
     * new tab here by customer_name, so the refresh must finish before that lookup.
     */
    val barTabItems = mutableStateListOf<BarTabListItemModel>()
    val loading = mutableStateOf(false)
    /**
     * Set back to true as the retry action when creating a tab from a stored PAX pre-auth result
     * fails.
     */
    val createTabDialog = mutableStateOf(false)
    /**
     * Raised after the name check when pre-auth is enabled in the setting;
     * createTabPreAuthOnSelected clears it before acting on the answer.
     */
    val preAuthOpen = mutableStateOf(false)
    /**
     * Shown instead of paymentSelectDialog when no pre_auth_payment_method is configured.
     */
    val cardReaderDialog = mutableStateOf(false)
    val paymentSelectDialog = mutableStateOf(false)
    /**
     * True from the start of a pre-auth until success, failure or resetPreAuthState clears it.
     */
    val processing = mutableStateOf(false)
    val paxReportFailed = mutableStateOf(false)
    val offlinePayDialog = mutableStateOf(false)
    /**
     * Filled by handlePaxReportError for the two report exceptions it recognises; other report
     * errors set paxReportFailed instead.
     */
    val ecrErrorMessage = mutableStateOf("")
    val paymentSuccessTips = mutableStateOf<PaymentSuccessDialogTipsModel?>(null)
    /**
     * Raised by handlePayError together with pendingAction, so the dialog can run the stored
     * retry.
     */
    val tabExistDialog = mutableStateOf(false)
    /**
     * A non-null value shows the result dialog; its onOpenTabSelected callback sets the value back
     * to null to close it.
     */
    val preAuthResultDialog = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    /**
     * The last confirmed tab name; createTabPreAuthOnSelected(false) opens the tab with it.
     */
    val tabName = mutableStateOf("")

    /**
     * Holds what is needed to close an asynchronous payment record on the server. Channel and sub
     * channel together decide, in cancelOfflinePayByChannel, whether a server call is made at all.
     */
    data class OfflinePayInfo(
        val paymentRecordId: String,
        val paymentChannel: String,
        val paymentSubChannel: String
    )

    /**
     * Built lazily, so the PAX manager exists only once a PAX flow or resetPreAuthState first
     * touches it.
     */
    val paxService by lazy { PaxSiManager() }
    /**
     * Rebuilt on each successful PAX prepareRequest with the amount, device serial, terminal name
     * and ip, and the tab name.
     */
    var paxEcrPayingModel = PaxEcrPayingModel()
    /**
     * Cleared at the start of each PAX flow and after a tab is created from it.
     * afterPreAuthSuccessRenameCreateTab does nothing while this is null.
     */
    private var preAuthTempData: TempDataAfterPreAuthSuccessModel? = null
    /**
     * The single result-polling coroutine. When it is replaced or nulled, an older loop stops
     * acting on results through its preAuthJob == job checks.
     */
    private var preAuthJob: Job? = null
    // 当前已异步下单成功但尚未拿到结果的支付信息，用于作废时主动cancel关单
    private var pendingPayInfo: OfflinePayInfo? = null

    // 预授权支付状态，由 payLock 保护
    // IDLE：空闲；PAYING：支付或结果查询进行中；CANCELLING：正在作废
    enum class PayState { IDLE, PAYING, CANCELLING }
    /**
     * payState and payStarted are read and written only inside synchronized blocks on this lock.
     * The epoch counter is atomic, so it is read outside the lock.
     */
    private val payLock = Any()
    private var payState = PayState.IDLE
    // 支付请求已发起、尚未进入结果轮询时为 true，此时不允许作废。由 payLock 保护。
    private var payStarted = false
    // 支付轮次，作废时自增，旧轮次的回调据此失效
    private val payLockCounter = AtomicInteger(0)

    // 开始支付：作废中返回 null，否则进入 PAYING 并返回当前轮次
    private fun beginPaying(): Int? {
        // Example: from IDLE this moves to PAYING with payStarted true and returns the current
        // counter, say 3. During a void it returns null, and the caller resets the UI without
        // sending a request.
        synchronized(payLock) {
            if (payState == PayState.CANCELLING) return null
            payState = PayState.PAYING
            payStarted = true
        }
        // Read after the lock is released. Callers keep this value and compare it later through
        // isCurrentPayEpoch.
        return payLockCounter.get()
    }

    /**
     * Called when result polling begins. payState stays PAYING, but a void is accepted from then
     * on.
     */
    private fun resetPayingFlag() {
        synchronized(payLock) { payStarted = false }
    }

    // 尝试进入作废状态；已在作废中或支付请求尚未返回时拒绝
    private fun tryBeginCancel(): Boolean {
        // Cases: CANCELLING gives false; PAYING with payStarted true (request still in flight)
        // gives false. PAYING after polling began, or IDLE, switches to CANCELLING and gives true.
        synchronized(payLock) {
            if (payState == PayState.CANCELLING) return false
            if (payState == PayState.PAYING && payStarted) return false
            payState = PayState.CANCELLING
            return true
        }
    }

    /**
     * Assigned in onCreate. While it is null, a deeplink pre-auth returns without doing anything.
     */
    private var dejavooManager: DeJaVooManager? = null

    /**
     * These checks compare the setting's method with fixed strings. startPreAuth tests them in
     * order, and any other value, including a null setting, goes to the PAX flow.
     */
    private val isIposPayment get() = barTabSetting.value?.pre_auth_payment_method == "ipos_pays"
    private val isStripePayment get() = barTabSetting.value?.pre_auth_payment_method == "stripe"
    private val isSunbayPayment get() = barTabSetting.value?.pre_auth_payment_method == "sunbay"

    val paxDeviceName = mutableStateOf("")

    /**
     * Null until initBarTabSetting first succeeds; it is replaced on each later successful load.
     */
    var barTabSetting = mutableStateOf<BarTabSettingModel?>(null)

    val statusFilter = mutableStateOf("all")
    val payAmountInput = mutableStateOf("")
    val refreshing = mutableStateOf(false)
    val cdsModels = mutableStateListOf<CDSModel>()
    /**
     * Set to a count of 2 when a pre-auth starts and back to 0 whenever it ends or a tab is
     * created.
     */
    val payProgress = ScreenState()
    val customerPanel = LeftPanelState()
    val shopName = mutableStateOf("")
    val preAuthAmount = mutableStateOf(0L)
    private var currentUser: User? = null
    var customerHolder = CustomerScreenState()
    val orderDetailState = Screen2UiState()


    /**
     * The retry that handlePayError stores when a tab name already exists. Each caller passes the
     * step that reopens its own dialog.
     */
    var pendingAction: (() -> Unit)? = null

    /**
     * Both loads run one after the other in a single coroutine: the list first, then the setting.
     */
    fun asyncRefreshBarTabList() {
        viewModelScope.launch {
            refreshBarTabList()
            initBarTabSetting()
        }
    }

    /**
     * Registers a tab from a PAX response. Success clears the stored temp data, reloads the list
     * and shows the success dialog. Failure goes to handlePayError with a retry that reopens the
     * create-tab dialog.
     */
    private suspend fun afterPreAuthSuccessCreateTab(
        context: Context,
        result: PaxSiPayResponseModel,
        createTabName: String,
        amount: Long,
        paxDeviceName: String
    ) {
        ToastManager.showMessage(context.getString(R.string.common_loading))
        DateFormatter.format(result.transactionTime, "yyyyMMddHHmmss")
        val shopId = ShopUtil.getShopId2(shopRepository)
        // Arguments are positional: globalUid and hostReferenceNumber are the two transaction ids.
        // The transaction time passed is the current clock, not result.transactionTime.
        val createResult = barTabRepository.createBarTab(shopId,
            result.globalUid,
            result.hostReferenceNumber,
            amount,
            createTabName,
            result.cardNo,
            result.cardType,
            result.deviceSn,
            paxDeviceName,
            result.edcType,
            result.authCode,
            result.entryMethod,
            System.currentTimeMillis()
        )
        // Success and failure are two separate checks; a Result only ever matches one of them.
        if (createResult.isSuccess) {
            preAuthTempData = null
            refreshBarTabList()
            preAuthResultDialog.value = PreAuthResultDialogDataModel(status = true,
                statusText = StringUtils.getString(R.string.bar_tab_authorization_successful),
                amountText = context.getString(R.string.bar_tab_pre_auth_amount) + ": " + MoneyFormatter.formatMoney(amount),
                amount = amount,
                onOpenTabSelected = { preAuthResultDialog.value = null })
        }
        createResult.exceptionOrNull()?.let { e ->
            handlePayError(e) { createTabDialog.value = true }
        }
        // Runs on both paths, so the loading message opened above always closes.
        ToastManager.hide()
    }

    /**
     * Used when the tab is renamed after a PAX pre-auth succeeded. It reuses the stored result and
     * amount, and the paxDeviceName from the last PAX start.
     */
    fun afterPreAuthSuccessRenameCreateTab(context: Context, tabName: String) {
        viewModelScope.launch {
            this@BarTabListViewModel.tabName.value = tabName
            preAuthTempData?.let { tempData ->
                afterPreAuthSuccessCreateTab(context,
                    tempData.preAuthResult,
                    tabName,
                    tempData.amount,
                    paxDeviceName.value)
            }
        }
    }

    /**
     * Polls the server once a second for paymentRecordId. PAID_FINISH calls onSuccess. WAIT_PAY
     * keeps looping until 120 s have passed, then closes the record with reason "timeout" and
     * fails. Any other status fails, unless failedReason is merchant_cancel, which ends the loop
     * with no callback. Example: a WAIT_PAY poll at 119500 ms waits again; one at 120000 ms times
     * out.
     */
    private fun queryOfflinePayResult(paymentRecordId: String,
                                      epoch: Int,
                                      onSuccess: (() -> Unit)?,
                                      onFail: ((Throwable) -> Unit)?) {
        // 进入结果轮询后允许作废
        resetPayingFlag()
        // Only one polling loop may exist: the previous one is cancelled before the new one is
        // stored.
        preAuthJob?.cancel()
        preAuthJob = viewModelScope.launch {
            // The loop keeps its own job so it can tell whether it is still the current
            // preAuthJob.
            val job = coroutineContext.job
            val startTime = System.currentTimeMillis()
            // 每秒查询一次，最长等待 120 秒，超时后关单
            val timeoutSeconds = 120
            val intervalSeconds = 1
            while (isActive) {
                // The epoch is checked before each request and again after the response, because a
                // void can happen during the network call.
                if (isStaleEpoch(epoch)) return@launch
                val shopId = ShopUtil.getShopId2(shopRepository)
                val result = checkoutRepository.queryOfflinePayResult(paymentRecordId, shopId)
                // A successful response seen by a job that has been replaced is ignored, and the
                // loop keeps polling until it is cancelled.
                if (result.isSuccess && preAuthJob == job) {
                    val bean = result.getOrThrow()
                    if (isStaleEpoch(epoch)) return@launch
                    val statusEnum = OfflinePayResultStatusEnum.fromString(bean.status ?: "")
                    when (statusEnum) {
                        OfflinePayResultStatusEnum.PAID_FINISH -> {
                            preAuthJob = null
                            onSuccess?.invoke()
                            return@launch
                        }

                        OfflinePayResultStatusEnum.WAIT_PAY -> {
                            val now = System.currentTimeMillis()
                            // Elapsed time counts from the loop's start, not from when the payment
                            // was created; the limit is 120 * 1000 = 120000 ms.
                            if (now - startTime >= timeoutSeconds * 1000) {
                                val timeoutShopId = ShopUtil.getShopId2(shopRepository)
                                // The outcome of this close call is not checked; onFail receives
                                // the timeout either way.
                                checkoutRepository.cancelOfflinePay(paymentRecordId, timeoutShopId, "timeout")
                                preAuthJob = null
                                onFail?.invoke(CommonException("timeout"))
                                return@launch
                            }
                        }

                        else -> {
                            // 商户主动取消导致的失败不回调
                            if (isMerchantCancel(bean.failedReason)) return@launch
                            // Clearing preAuthJob before the callback makes any other loop still
                            // running treat its results as belonging to a replaced job.
                            preAuthJob = null
                            onFail?.invoke(CommonException("preauth failed"))
                            return@launch
                        }
                    }
                }
                // A repository error ends polling at once with that error instead of trying again,
                // provided this job and epoch are still current.
                val e = result.exceptionOrNull()
                if (e != null && preAuthJob == job && !isStaleEpoch(epoch)) {
                    preAuthJob = null
                    onFail?.invoke(e)
                    return@launch
                }
                // delay is also a cancellation point, so cancelPreAuthJob stops the loop here
                // between polls.
                delay(intervalSeconds * 1000L)
            }
        }
    }

    /**
     * Example: " Merchant_Cancel " gives true after trimming and the case-insensitive compare;
     * null gives false.
     */
    private fun isMerchantCancel(failedReason: String?): Boolean {
        val normalized = failedReason?.trim() ?: return false
        return normalized.equals("merchant_cancel", ignoreCase = true)
    }

    /**
     * Answers the pre-auth question. Yes opens the card reader dialog when no method is
     * configured, or the payment selection otherwise. No opens the tab at once under the last
     * confirmed tabName.
     */
    fun createTabPreAuthOnSelected(isOpen: Boolean) {
        preAuthOpen.value = false
        if (isOpen) {
            val payMethod = barTabSetting.value?.pre_auth_payment_method
            if (payMethod.isNullOrBlank()) {
                cardReaderDialog.value = true
            } else {
                paymentSelectDialog.value = true
            }
        } else {
            viewModelScope.launch {
                createBarTab(tabName.value)
            }
        }
    }

    /**
     * Asks the server whether the name is free before anything else. On success it either offers
     * pre-auth or creates the tab directly. Any failure of the check is reported as
     * BarTabExistException, whatever the real error, with a retry that sets loading.
     */
    fun confirmCreateTabName(tabName: String) {
        viewModelScope.launch {
            this@BarTabListViewModel.tabName.value = tabName
            loading.value = false
            ToastManager.showMessage(StringUtils.getString(R.string.common_loading))
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = barTabRepository.checkBarTabExist(shopId, this@BarTabListViewModel.tabName.value)
            if (result.isSuccess) {
                // 检测后如果开启预授权，则显示预授权对话框。
                if (barTabSetting.value?.is_open_pre_auth.toBoolean()) {
                    preAuthOpen.value = true
                } else {
                    // The creation runs in its own coroutine, so this outer coroutine hides the
                    // toast below without waiting for it.
                    viewModelScope.launch { createBarTab(this@BarTabListViewModel.tabName.value) }
                }
            }
            if (result.exceptionOrNull() != null) {
                handlePayError(BarTabExistException()) { loading.value = true }
            }
            ToastManager.hide()
        }
    }

    /**
     * Users without "all_ongoing_order_view" get only their own tabs through userId; the others
     * pass null and see every tab.
     */
    suspend fun refreshBarTabList() {
        refreshing.value = true
        val currUser = ShopSettingsStore.currentUser.value
        var userId: String? = null
        if (!currUser.checkPermission("all_ongoing_order_view")) {
            userId = ShopSettingsStore.currentUser.value?.userId
        }
        val shopId = ShopUtil.getShopId2(shopRepository)
        val data = barTabRepository.getBarTabList(shopId, "", userId = userId)
        data.onSuccess { list ->
            val oldIds = barTabItems.map { it.id ?: "" }
            val newIds = list.map { it.id ?: "" }
            barTabItems.clear()
            barTabItems.addAll(list)
            val currentShopId = ShopUtil.getShopId2(shopRepository)
            val removedIds = oldIds.filter { it !in newIds }
            barTabRepository.clearInvalidRemindExcessAmountCache(currentShopId, removedIds)
        }
        // Reset whether or not the load succeeded.
        refreshing.value = false
    }

    /**
     * With every card field left at its default, this opens a tab without pre-auth. After success
     * it reloads the list and finds the tab by customer name. If that tab has no order yet, it
     * opens the order screen with the selected customer and then clears that customer.
     */
    private suspend fun createBarTab(customerName: String,
                                     transactionId: String = "",
                                     transactionId2: String? = null,
                                     authAmount: Long? = null,
                                     cardNumber: String = "",
                                     cardType: String = "",
                                     deviceId: String = "",
                                     deviceName: String = "",
                                     edcType: String = "",
                                     authCode: String = "",
                                     entryMethod: String = "",
                                     transactionTime: Long? = 0L,
                                     rrn: String = "",
                                     paySubChannel: String = "") {
        ToastManager.showMessage(StringUtils.getString(R.string.common_loading))
        val shopId = ShopUtil.getShopId2(shopRepository)
        val result = barTabRepository.createBarTab(shopId,
            transactionId,
            transactionId2,
            authAmount,
            customerName,
            cardNumber,
            cardType,
            deviceId,
            deviceName,
            edcType,
            authCode,
            entryMethod,
            transactionTime,
            rrn,
            paySubChannel
        )
        if (result.isSuccess) {
            refreshBarTabList()
            ToastHelper.showInfoText(StringUtils.getString(R.string.common_success))
            payProgress.setCount(0)
            // With duplicate customer names, find returns the first matching tab in list order.
            val model = barTabItems.find { it.customer_name == customerName }
            model?.let {
                if (it.order_id.isNullOrBlank()) {
                    OrderNavigator.openCommonOrder(
                        EmptyPlaceOrderParamsModel(order_type = "bar_tab",
                            table_id = "",
                            table_name = "",
                            tab_id = it.id,
                            tab_name = it.customer_name,
                            tab_budget = it.auth_amount,
                            tab_status = it.status,
                            customer = customerHolder.customer.value,
                            pre_auth_list = it.pre_auth_list))
                    clearCustomer()
                }
            }
        }
        // On failure the retry sets loading to true.
        result.exceptionOrNull()?.let { e -> handlePayError(e) { loading.value = true } }
        ToastManager.hide()
    }


    /**
     * Maps errors to the UI. An existing name raises the dialog and stores the retry. An unopened
     * tab shows a fixed message. An API error with text shows that text. Anything else shows a
     * generic failure.
     */
    private fun handlePayError(e: Throwable, retry: () -> Unit) {
        if (e is BarTabExistException) {
            tabExistDialog.value = true
            pendingAction = retry
        } else if (e is BarTabUnOpenException) {
            ToastHelper.showErrorText(StringUtils.getString(R.string.bar_tab_is_close))
        } else if (e is CommonApiException && !e.msg.isNullOrBlank()) {
            ToastHelper.showErrorText(e.msg!!)
        } else {
            ToastHelper.showErrorText(StringUtils.getString(R.string.common_fail))
        }
    }


    /**
     * Routing is re-evaluated from the current setting on every call.
     */
    fun startPreAuth(context: Context, createTabName: String, amount: Long) {
        if (isIposPayment) {
            startSpinPreAuth(context, createTabName, amount)
        } else if (isStripePayment || isSunbayPayment) {
            startStripePreAuth(context, createTabName, amount)
        } else {
            startPaxPreAuth(context, createTabName, amount)
        }
    }


    /**
     * The PAX flow checks for a terminal config, points the PAX manager at its ip and port, and
     * prepares a request. Success stores the paying model and notifies the terminal. Failure
     * clears progress and resets the request.
     */
    fun startPaxPreAuth(context: Context, createTabName: String, amount: Long) {
        viewModelScope.launch {
            paymentSelectDialog.value = false
            processing.value = true
            payProgress.setCount(2)
            val paymentTerminalConfig = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailure(R.string.payment_terminal_no_terminal)
                processing.value = false
                payProgress.setCount(0)
                return@launch
            }
            // Falls back to an empty path when the device has no external cache directory.
            paxService.initLogSetting(context.externalCacheDir?.path ?: "")
            paxService.setTcpSetting(paymentTerminalConfig.ip, paymentTerminalConfig.port)
            paxDeviceName.value = paymentTerminalConfig.name
            // Cleared so that a result from an earlier PAX round cannot be reused by the rename
            // path.
            preAuthTempData = null
            val result = paxService.prepareRequest(context)
            result.onSuccess { response ->
                paxEcrPayingModel = PaxEcrPayingModel(purchaseAmount = amount,
                    deviceSn = response.sn,
                    terminalName = paymentTerminalConfig.name,
                    terminalIp = paymentTerminalConfig.ip,
                    customerName = createTabName)
                notifyPaxPayResult(context, false)
            }
            result.exceptionOrNull()?.let { e ->
                processing.value = false
                payProgress.setCount(0)
                // A PaxException without a message falls back to the generic failure text, as does
                // any other exception.
                ToastHelper.showInfoText(if (e is PaxException) e.msg ?: StringUtils.getString(R.string.common_fail) else StringUtils.getString(R.string.common_fail))
                paxService.resetRequest(context)
            }
        }
    }

    /**
     * Unlike the PAX flow, dialogs and progress change only after a terminal config is found. A
     * missing config leaves the payment selection dialog open.
     */
    private fun startStripePreAuth(context: Context, tabName: String, amount: Long) {
        viewModelScope.launch {
            val paymentTerminalConfig = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailure(R.string.payment_terminal_no_terminal)
                return@launch
            }
            paymentSelectDialog.value = false
            processing.value = true
            payProgress.setCount(2)
            servicePreAuthCreateTab(context, amount, tabName, paymentTerminalConfig.ip, paymentTerminalConfig.name)
        }
    }

    private fun startSpinPreAuth(context: Context, tabName: String, amount: Long) {
        viewModelScope.launch {
            val paymentTerminalConfig = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailure(R.string.payment_terminal_no_terminal)
                return@launch
            }
            // With a deeplink, the amount and tab name go to the Dejavoo app. The result arrives
            // through the callback set up in initDeJaVoo, and processing and progress are not
            // touched here.
            val method = paymentTerminalConfig.method // method=deeplink 表示使用deeplink
            if (method == "deeplink") {
                dejavooManager?.let { manager ->
                    manager.startPayment(
                        manager.createDVPayLiteUri(MoneyFormatter.formatNumber(amount),
                            tabName,
                            true)
                    )
                }
            } else {
                paymentSelectDialog.value = false
                processing.value = true
                payProgress.setCount(2)
                servicePreAuthCreateTab(context, amount, tabName, paymentTerminalConfig.ip, paymentTerminalConfig.name)
            }
        }
    }

    /**
     * Server-side pre-auth. It claims an epoch and asks the server to create the tab with the
     * amount and terminal. A synchronous reply finishes at once; an asynchronous one returns a
     * paymentRecordId that is polled. Both callbacks return the state machine to IDLE and clear
     * the UI.
     */
    private suspend fun servicePreAuthCreateTab(context: Context,
                                                amount: Long,
                                                tabName: String,
                                                deviceId: String,
                                                deviceName: String) {
        // Null means a void is running, so no request is sent and the UI is reset.
        val epoch = beginPaying()
        if (epoch == null) {
            processing.value = false
            payProgress.setCount(0)
            return
        }
        // onSuccess is shared by the synchronous path and polling. The list reload is launched
        // separately because this lambda is not suspend.
        val onSuccess: () -> Unit = {
            setIdle()
            processing.value = false
            payProgress.setCount(0)
            preAuthTempData = null
            pendingPayInfo = null
            viewModelScope.launch { refreshBarTabList() }
            preAuthResultDialog.value = PreAuthResultDialogDataModel(status = true,
                statusText = StringUtils.getString(R.string.bar_tab_authorization_successful),
                amountText = context.getString(R.string.bar_tab_pre_auth_amount) + ": " + MoneyFormatter.formatMoney(amount),
                amount = amount,
                onOpenTabSelected = { preAuthResultDialog.value = null })
        }
        // On failure the retry reopens the payment selection dialog.
        val onFail: (Throwable) -> Unit = { e ->
            setIdle()
            pendingPayInfo = null
            processing.value = false
            payProgress.setCount(0)
            handlePayError(e) { paymentSelectDialog.value = true }
            payProgress.setCount(0)
        }
        // The repository call below takes named arguments, so fields this flow does not supply
        // keep the repository's defaults.
        val shopId = ShopUtil.getShopId2(shopRepository)

        // 创建预授权开单
        val createResult = barTabRepository.createBarTab(shopId,
            authAmount = amount,
            customerName = tabName,
            deviceId = deviceId,
            deviceName = deviceName)
        if (createResult.isSuccess) {
            // isAuthAsync decides between polling the record and finishing right away.
            val bean = createResult.getOrNull()
            // 是否异步
            if (bean?.isAuthAsync.toBoolean()) {
                val paymentRecordId = bean?.paymentRecordId ?: ""
                val paymentChannel = barTabSetting.value?.pre_auth_payment_method ?: ""
                // Only stripe and sunbay get the "pos" sub channel, which is what makes
                // cancelOfflinePayByChannel call the server.
                val paymentSubChannel = if (isStripePayment || isSunbayPayment) "pos" else ""
                val offlinePayInfo = OfflinePayInfo(paymentRecordId, paymentChannel, paymentSubChannel)
                // 轮次仍有效时记录支付信息并轮询结果
                if (!startPreAuthTab(epoch, offlinePayInfo)) {
                    // Stored before polling starts so a void can close this record;
                    // startPreAuthTab has already handled the case of a voided round.
                    pendingPayInfo = offlinePayInfo
                    queryOfflinePayResult(bean?.paymentRecordId ?: "", epoch, onSuccess, onFail)
                }
            } else if (isCurrentPayEpoch(epoch)) {
                setIdle()
                onSuccess()
            }
        }
        createResult.exceptionOrNull()?.let { e ->
            if (isCurrentPayEpoch(epoch)) {
                setIdle()
                onFail(e)
            }
        }
    }

    // 轮次仍有效时返回 false；轮次已失效（已作废）时交给 launchOfflinePayQuery 处理并返回 true
    private fun startPreAuthTab(epoch: Int, offlinePayInfo: OfflinePayInfo): Boolean {
        // Returns false while the epoch is current, so the caller goes on to poll. A voided round
        // instead has its record closed on the server.
        if (isCurrentPayEpoch(epoch)) return false
        launchOfflinePayQuery(offlinePayInfo)
        return true
    }

    /**
     * Closes the given record with reason merchant_cancel in a new coroutine; the result is not
     * examined.
     */
    private fun launchOfflinePayQuery(offlinePayInfo: OfflinePayInfo) {
        viewModelScope.launch {
            cancelOfflinePayByChannel(offlinePayInfo.paymentRecordId,
                offlinePayInfo.paymentChannel,
                offlinePayInfo.paymentSubChannel,
                "merchant_cancel")
        }
    }

    // 回到空闲状态
    private fun setIdle() {
        // Also leaves CANCELLING, so this is how a finished void frees the state machine.
        synchronized(payLock) { payState = PayState.IDLE; payStarted = false }
    }

    // 回到支付中状态（仍在等待结果）
    private fun setPaying() {
        // Keeps PAYING but clears payStarted, so tryBeginCancel will accept another void later.
        synchronized(payLock) { payState = PayState.PAYING; payStarted = false }
    }

    private fun isCurrentPayEpoch(epoch: Int): Boolean = epoch == payLockCounter.get()

    // 轮次自增并取消结果轮询
    private fun cancelPreAuthJob() {
        // The counter is incremented before the job is cancelled, so callbacks and polls already
        // in flight see a stale epoch.
        payLockCounter.incrementAndGet()
        preAuthJob?.cancel()
        preAuthJob = null
    }

    private fun isStaleEpoch(epoch: Int): Boolean {
        return !isCurrentPayEpoch(epoch)
    }

    /**
     * Clears the state machine, including CANCELLING, resets processing and progress, and cancels
     * any PAX request.
     */
    private suspend fun resetPreAuthState() {
        setIdle()
        processing.value = false
        payProgress.setCount(0)
        paxService.cancelRequest()
    }

    // 仅 stripe/sunbay 的 pos 渠道需要调服务器关单，其余直接视为成功
    private suspend fun cancelOfflinePayByChannel(paymentRecordId: String,
                                                  paymentChannel: String,
                                                  paymentSubChannel: String,
                                                  reason: String): Result<Unit> {
        // Example: ("stripe", "pos") and ("sunbay", "pos") call the server. ("stripe", "") or
        // ("ipos_pays", "") return success with no request.
        if (!(paymentChannel == "stripe" && paymentSubChannel == "pos")
            && !(paymentChannel == "sunbay" && paymentSubChannel == "pos")) {
            return Result.success(Unit)
        }
        val shopId = ShopUtil.getShopId2(shopRepository)
        // map { } drops the response body and keeps any failure.
        return checkoutRepository.cancelOfflinePay(paymentRecordId, shopId, reason).map { }
    }

    fun notifyPaxPayResult(context: Context, successful: Boolean) {
        viewModelScope.launch {
            // Sends the stored device name, which startPaxPreAuth set from the terminal config.
            paxService.notifyPaxPayResult(paxDeviceName.value)
        }
    }

    /**
     * Only the two specific report exceptions get a message; any other error just sets the failure
     * flag.
     */
    private fun handlePaxReportError(e: Throwable) {
        if (e is PaxReportNoTerminalException) {
            ecrErrorMessage.value = StringUtils.getString(R.string.ecr_terminal_unavailable)
        } else if (e is PaxReportEcrNotFoundException) {
            ecrErrorMessage.value = StringUtils.getString(R.string.ecr_no_recent_payment_found)
        } else {
            paxReportFailed.value = true
        }
    }

    /**
     * An empty id returns without calling cb, and a failed load also skips cb.
     */
    fun getOrderDetail(orderId: String, cb: () -> Unit) {
        if (orderId.isEmpty()) {
            return
        }
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = orderRepository.getOrderDetailV4(orderId, shopId)
            result.onSuccess { orderDetailV4 ->
                orderDetailState.detail.value = orderDetailV4
                cb()
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        initDeJaVoo(owner)
    }

    /**
     * The callback reloads the list only on success; its second argument is not used.
     */
    private fun initDeJaVoo(owner: LifecycleOwner) {
        super.onCreate(owner)
        dejavooManager = DeJaVooManager.create(owner) { success, _ ->
            viewModelScope.launch {
                if (success) {
                    refreshBarTabList()
                }
            }
        }
    }

    /**
     * The customer is copied into both the panel and the holder. createBarTab reads the holder
     * when it opens the order screen.
     */
    fun onCustomerSelected(data: CustomerModel) {
        customerPanel.setFlag(true)
        customerPanel.customerState.value = data
        customerHolder.customer.value = data
        CommonToastState.hideToast()
    }

    /**
     * The panel's customer becomes null, but the holder gets an empty CustomerModel.
     */
    fun clearCustomer() {
        customerPanel.setFlag(false)
        customerPanel.setKeyword("")
        customerPanel.customerState.value = null
        customerHolder.customer.value = CustomerModel()
    }

    /**
     * Starts three coroutines: the initial load sequence, a full reload on each web socket
     * table-group event, and a list reload on each shop event. Each shop event reloads in a child
     * coroutine so collection is not blocked. Every call adds new collectors.
     */
    fun initPage() {
        viewModelScope.launch {
            refreshBarTabList()
            initBarTabSetting()
            shopRepository.getShopName()?.let { shopName.value = it }
            currentUser = loginService.fetchUserInfo()?.user
            // Called last so that currentUser is already loaded when the screen-2 panel reads the
            // nickname.
            initScreen2()
        }

        viewModelScope.launch {
            AppWebSocketManager.tableGroupFlow.collect {
                asyncRefreshBarTabList()
            }
        }

        viewModelScope.launch {
            ShopUtil.getShopEventFlow().collect {
                launch { refreshBarTabList() }
            }
        }
    }

    private fun initScreen2() {
        viewModelScope.launch {
            cdsModels.clear()
            cdsModels.addAll(CdsStore.getCdsModels())
            payProgress.setName(ShopUtil.getShopName(shopRepository))
            customerPanel.setName(ShopUtil.getShopName(shopRepository))
            val user = currentUser
            customerPanel.setNickname(user?.nickname ?: "")
            customerPanel.customerState.value = customerHolder.customer.value
            // The flag follows whether the holder's customer is non-null.
            customerPanel.setFlag(customerPanel.customerState.value != null)
        }
    }

    // 预授权作废
    fun hidePreAuthWaitingSwipeCardDialog() {
        // 已在作废中，或支付请求已发起但尚未返回时，不允许作废
        if (!tryBeginCancel()) return
        // Before a payment record exists, the void only increments the epoch and resets locally.
        // After that, the server is asked to close the record first. A rejection saying the
        // channel transaction already succeeded keeps the round alive; any other failure drops it
        // locally anyway.
        val payInfo = pendingPayInfo
        if (payInfo == null) {
            // 尚未成功下单，直接取消本地任务
            cancelPreAuthJob()
            viewModelScope.launch {
                resetPreAuthState()
            }
            return
        }
        // 已拿到 paymentRecordId，调服务器关单（按paymentSubChannel处理stripe/sunbay异步下单取消）
        viewModelScope.launch {
            val cancelResult = cancelOfflinePayByChannel(payInfo.paymentRecordId,
                payInfo.paymentChannel,
                payInfo.paymentSubChannel,
                "merchant_cancel")
            // On success, local polling stops and the record info is cleared before the UI reset.
            if (cancelResult.isSuccess) {
                cancelPreAuthJob()
                pendingPayInfo = null
                resetPreAuthState()
            } else {
                when (cancelResult.exceptionOrNull()) {
                    is OfflinePayCancelRejectedChannelTxSucceededException -> {
                        // 渠道交易已成功，提示用户稍后等待支付结果，继续保持支付中状态
                        ToastHelper.showInfo(R.string.offline_pay_channel_tx_succeeded_processing_wait_tips)
                        // Polling is not cancelled here, so the pending result can still arrive,
                        // and a later void is allowed again.
                        setPaying()
                    }
                    else -> {
                        ToastHelper.showFailure(R.string.common_fail)
                        // Even when the server close fails, the local round ends and the UI
                        // resets.
                        cancelPreAuthJob()
                        pendingPayInfo = null
                        resetPreAuthState()
                    }
                }
            }
        }
    }

    /**
     * Besides storing the setting, this publishes its is_open flag to the shared boolean state.
     */
    private suspend fun initBarTabSetting() {
        val shopId = ShopUtil.getShopId2(shopRepository)
        val data = barTabRepository.getBarTabSetting(shopId)
        data.onSuccess { bean ->
            barTabSetting.value = bean
            SharedBooleanState.booleanState.value = bean.is_open.toBoolean()
        }
    }

    // ---- Joined up: the names the bar tab page's helpers call (added) ----

    fun refreshBarTabListAsync() = asyncRefreshBarTabList()

    /** Opens a tab without a card pre-authorisation. */
    suspend fun openBarTab(customerName: String) = createBarTab(customerName)

    /**
     * Exposes the injected repository to callers outside this class.
     */
    fun getShopRepository(): ShopRepository = shopRepository

    fun getDeJaVooManager(): DeJaVooManager? = dejavooManager

    /** A tab opened after a Dejavoo pre-authorisation ([referenceNumber] = rrn, [paymentSource] = sub channel). */
    suspend fun createBarTab(customerName: String,
                             transactionId: String,
                             transactionId2: String?,
                             authAmount: Long?,
                             cardNumber: String,
                             cardType: String,
                             deviceId: String,
                             deviceName: String,
                             edcType: String,
                             authCode: String,
                             entryMethod: String,
                             referenceNumber: String,
                             paymentSource: String) {
        // The public overload passes referenceNumber as rrn and paymentSource as the sub channel,
        // and stamps the current time.
        createBarTab(customerName, transactionId, transactionId2, authAmount, cardNumber, cardType, deviceId,
            deviceName, edcType, authCode, entryMethod, System.currentTimeMillis(), referenceNumber, paymentSource)
    }

    /** Keeps a PAX pre-authorisation's result until its tab is created. */
    fun saveTempData(data: TempDataAfterPreAuthSuccessModel) {
        // Read later by afterPreAuthSuccessRenameCreateTab; it is cleared again once its tab is
        // created.
        preAuthTempData = data
    }

    suspend fun createTabAfterPreAuthSuccess(context: Context,
                                             paxResultModel: PaxSiPayResponseModel,
                                             barTabName: String?,
                                             preAuthAmount: Long,
                                             deviceName: String?) {
        // A null name or device name falls back to an empty string.
        afterPreAuthSuccessCreateTab(context, paxResultModel, barTabName ?: "", preAuthAmount, deviceName ?: "")
    }

    fun showError(e: Throwable) {
        // Shows the error with no retry. For an existing name, pendingAction becomes a no-op.
        handlePayError(e) {}
    }

    /** Ends the pending pre-authorisation locally (its result query stops). */
    fun clearPendingAction() {
        // Increments the epoch so in-flight callbacks are dropped, but payState, processing and
        // progress are left unchanged.
        cancelPreAuthJob()
        pendingPayInfo = null
    }

    /**
     * Returns the state machine and progress UI to idle and cancels any PAX request.
     */
    suspend fun refreshPendingState() = resetPreAuthState()

    /**
     * Passes straight through to the channel check, so non-pos channels succeed without a server
     * call.
     */
    suspend fun cancelOfflinePay(paymentRecordId: String,
                                 paymentChannel: String,
                                 paymentSubChannel: String,
                                 cancelReason: String): Result<Unit> =
        cancelOfflinePayByChannel(paymentRecordId, paymentChannel, paymentSubChannel, cancelReason)

    /**
     * Reloads only the shop name and the tab setting; the tab list is not reloaded.
     */
    suspend fun refreshShopData() {
        shopRepository.getShopName()?.let { shopName.value = it }
        initBarTabSetting()
    }

    /**
     * Same behaviour as getOrderDetail, including the silent return on an empty id.
     */
    fun loadOrderDetail(orderId: String, cb: () -> Unit) = getOrderDetail(orderId, cb)
}
