/*
 * Keeps several repeating background loops for a ShopeeFood store: one for platform status, two
 * for current order lists, one for history orders and one for order details, each pushing what it
 * fetches through the repositories. All loops are built by startPoll, which runs them under one
 * supervisor job per loop and pauses them for 60 s while authorization or login is missing. The
 * platform loop writes openingStatus, and the two current-order loops read it through
 * checkPlatformStatus, so those two run only after a successful platform-info fetch.
 * startBackgroundPoll cancels every loop before starting fresh ones.
 */
package com.fensaren.module_delivery.shopee_food.poll

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import account.AccountManager
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_delivery.common.ext.requestShopee
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.shopee_food.platform.model.OpeningStatus
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import com.fensaren.project_common.net.AuthManager
import app.event.holder.EventFlowRelay
import app.util.FlavorUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ShopeePollViewModel(
    private val shopeeFoodRepository: ShopeeFoodRepository,
    private val deliveryRepository: DeliveryRepository,
) : ViewModel() {

    /**
     * Each job field is a SupervisorJob made by startPoll, so cancelling it stops that one loop
     * without touching the others or viewModelScope.
     */
    private var platformPollJob: Job? = null

    /**
     * Written only by the platform loop; null until the first successful getPlatformInfo result,
     * and set back to null while the platform is abnormal.
     */
    private var openingStatus: OpeningStatus? = null

    /** 平台是否异常 */
    private var platformAbnormal: Boolean = false

    /** 上次检测platform状态的时间 */
    private var lastPlatformCheckTime = 0L

    private var orderListPollJob: Job? = null

    private var orderListToAcceptJob: Job? = null

    private var historyOrdersJob: Job? = null

    private var orderDetailJob: Job? = null

    fun cancelAllPollTasks() {
        LogUtils.i("shopeeFood: cancelAllPollTask")
        // 取消
        cancelJob(platformPollJob)
        // Resetting to null makes the next startPoll call build a new parent job; launching into a
        // cancelled job would cancel the new loop at once.
        platformPollJob = null

        cancelJob(orderListPollJob)
        orderListPollJob = null

        cancelJob(historyOrdersJob)
        historyOrdersJob = null

        cancelJob(orderDetailJob)
        orderDetailJob = null

        cancelJob(orderListToAcceptJob)
        orderListToAcceptJob = null
    }

    fun cancelJob(job: Job?) {
        job?.apply {
            if (isActive) {
                // 取消仍在运行的轮询任务
                LogUtils.i("VeltaLia: cancel $this")
                cancel()
            }
        }
    }

    private fun checkPlatformStatus(): Boolean {
        LogUtils.e("checkPlatformStatus: ${openingStatus?.display_opening_status}")
        // A null openingStatus compares unequal to 2, so the order-list loops return false and
        // wait 60 s until platform info arrives.
        return openingStatus?.display_opening_status == 2
    }

    private fun isPollAllowed(): Boolean {
        return AuthManager.isAuthorized() && AccountManager.isLoggedIn()
    }

    fun startBackgroundPoll() {
        viewModelScope.launch {
            // Cancels first so calling this twice does not leave two loops of the same kind
            // running.
            cancelAllPollTasks()

            // The start functions do not suspend; each async only creates its loop's job and
            // finishes at once.
            async { startPlatformPoll() }

            async { startOrderListPoll() }

            async { startOrderListToAcceptPoll() }

            async { startHistoryOrdersJob() }

            async { startDetailOrderJob() }
        }
    }

    fun startDetailOrderJob() {
        orderDetailJob = startPoll(orderDetailJob, 5 * 60_000L) {
            // A null id list counts as a good run, so the next try waits the full 5 minutes.
            val orders = shopeeFoodRepository.getShopeeFoodOrderIdsForDetail() ?: return@startPoll true
            orders.orderIdList?.forEach { item ->
                item ?: return@forEach
                val string = requestShopee { shopeeFoodRepository.getOrderDetail(item.orderId) }
                // An empty detail string is not pushed.
                if (string.isNotEmpty()) {
                    shopeeFoodRepository.pushShopeeFoodOrderDetail(item, string)
                }
            }
            return@startPoll true
        }
    }

    fun startHistoryOrdersJob() {
        historyOrdersJob = startPoll(historyOrdersJob, 30 * 60_000L) {
            getAndPushShopeeOrderList(
                shopeeFoodRepository,
                orderList = { page, status -> shopeeFoodRepository.shopeeHistoryList(page, status) },
                status = "history"
            )
            return@startPoll true
        }
    }

    fun startOrderListPoll() {
        orderListPollJob = startPoll(orderListPollJob, 80 * 1000L) {
            if (!checkPlatformStatus()) {
                return@startPoll false
            }

            getAndPushShopeeOrderList(
                shopeeFoodRepository,
                orderList = { page, status -> shopeeFoodRepository.shopeeOrderList(page, status) },
                status = "normal"
            )

            return@startPoll true
        }
    }

    fun startOrderListToAcceptPoll() {
        // 仅印尼版轮询待接单列表
        if (FlavorUtil.getCountryCode() != "ID") {
            return
        }
        orderListToAcceptJob = startPoll(orderListToAcceptJob, 20 * 1000L) {
            if (!checkPlatformStatus()) {
                return@startPoll false
            }

            getAndPushShopeeOrderList(
                shopeeFoodRepository,
                orderList = { page, status -> shopeeFoodRepository.shopeeOrderList(page, status, listType = 3) },
                status = "normal"
            )

            return@startPoll true
        }
    }

    /**
     * 扫描平台状态
     */
    fun startPlatformPoll() {
        platformPollJob = startPoll(platformPollJob, 60 * 1000L) {
            // 是否需要重新初始化平台状态
            val needReinitPlatform = System.currentTimeMillis() - lastPlatformCheckTime > 5 * 60_000L
            if (needReinitPlatform) {
                // 获取平台状态信息
                val platformList = deliveryRepository.getPlatformStatus().data?.items?.filter {
                    it.platform == "shopeefood"
                }
                // With several shopeefood items, each one sends an event and the last one decides
                // platformAbnormal; an empty or null list leaves the old value.
                platformList?.forEach {
                    if (it.status == "close") {
                        platformAbnormal = true
                        EventFlowRelay.events
                            .emitWithDebugLog(EventModel("event_platform_service_status_abnormal"))
                    } else {
                        platformAbnormal = false
                        EventFlowRelay.events
                            .emitWithDebugLog(EventModel("event_platform_service_status_normal"))
                    }
                }
            }
            // The timestamp is not updated on this path, so the status list is fetched again on
            // every 60 s run until it reports normal.
            if (platformAbnormal) {
                // 平台异常时，清空openingStatus，不动作
                openingStatus = null
                return@startPoll true
            }
            lastPlatformCheckTime = System.currentTimeMillis()
            // 获取平台信息
            val platformResult = requestShopee { shopeeFoodRepository.getPlatformInfo() }
            LogUtils.e("platformResult:  $platformResult")
            if (platformResult.success()) {
                // A failed result keeps the previous openingStatus.
                openingStatus = platformResult.data!!.opening_status
            }
            return@startPoll true
        }
    }

    /**
     *
     * @param onPoll 轮询的业务代码，true轮询间隔interval，false轮询间隔60s
     */
    fun startPoll(
        job: Job?,
        interval: Long,
        onPoll: suspend () -> Boolean
    ): Job {
        // A null job gets a new SupervisorJob whose parent is the viewModelScope job, so clearing
        // the ViewModel also ends the loop.
        return (job ?: SupervisorJob(viewModelScope.coroutineContext[Job])).also { job ->
            viewModelScope.launch(job) {
                while (isActive) {
                    if (isPollAllowed()) {
                        // For example, the to-accept loop runs every 20 s while the platform is
                        // open, and every 60 s when onPoll returns false.
                        val isOk = onPoll()
                        if (isOk) {
                            delay(interval)
                        } else {
                            // 出现错误 只做了轮询暂停
                            delay(60_000L)
                        }
                    } else {
                        delay(60_000L)
                    }
                }
            }
        }
    }
}
