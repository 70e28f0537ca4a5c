/*
 * Runs four repeating background polls for orders (prepare/ready, upcoming, history, and orders
 * needing detail updates), each as a coroutine loop under its own replaceable SupervisorJob. Every
 * loop goes through startOrdersPoll: it checks login and binding, refreshes a shared, time-cached
 * platform status, and runs its fetch only for items whose platform is "veltalia" and whose status
 * is not "close". startBackgroundPoll starts the prepare loop first and the other three one second
 * later. pollCount and cancelPollTasksIfShared make a repeated start cancel the running loops
 * before launching new ones.
 */
package com.fensaren.module_delivery.grab_food.background_poll

import account.GrabFoodAccountState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusItemModel
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import com.fensaren.project_common.net.AuthManager
import app.event.holder.EventFlowHolder
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class VeltaLiaBackgroundViewModel(
    private val veltaLiaRepository: VeltaLiaRepository,
    private val deliveryRepository: DeliveryRepository,
) : ViewModel() {

    /**
     * Cached platform status response shared by all four loops; while it is null, the next loop
     * cycle fetches it again.
     */
    private var userRepository: BaseModel<DeliveryPlatformStatusModel>? = null
    private var lastStatusFetchTime: Long = 0
    /**
     * Counts start requests not yet cancelled. A second start raises it to 2, which makes that
     * start cancel the running loops and bring it back to 1.
     */
    private val pollCount = AtomicInteger(0)

    /**
     * Each SupervisorJob is the parent of one loop's coroutine, so cancelling it stops that loop.
     * After cancellation it is replaced in its start function.
     */
    private var prepareOrdersJob: Job = SupervisorJob()
    private var upcomingOrdersJob: Job = SupervisorJob()
    private var historyOrdersJob: Job = SupervisorJob()
    private var needUpdateOrdersJob: Job = SupervisorJob()

    fun cancelAllPollTask() {
        LogUtils.i("VeltaLia: cancelAllPollTask")
        cancel(prepareOrdersJob)
        cancel(upcomingOrdersJob)
        cancel(historyOrdersJob)
        cancel(needUpdateOrdersJob)
        // Keeps the count from going below zero when cancelAllPollTask runs more often than
        // startBackgroundPoll, for example from onCleared.
        if (pollCount.decrementAndGet() < 0) pollCount.incrementAndGet()
    }

    override fun onCleared() {
        super.onCleared()
        cancelAllPollTask()
    }

    private fun cancelPollTasksIfShared() {
        if (pollCount.get() > 1) {
            LogUtils.i("VeltaLia: cancelAllPollTask")
            cancelAllPollTask()
        }
    }

    private fun cancel(job: Job) {
        if (job.isActive) {
            LogUtils.i("VeltaLia: cancel $job")
            job.cancel()
        }
    }

    /** 用户登录 且 绑定抓了服务 才开启 抓了订单轮询 */
    private fun canPoll(): Boolean {
        return AuthManager.instance.isLoggedIn() && GrabFoodAccountState.instance.isBound()
    }

    // 平台状态最多每 5 分钟刷新一次，尚无结果时立即获取
    private suspend fun getDeliveryPlatformStatus() {
        // Refreshes once 5 * 60 * 1000 = 300,000 ms have passed since the last fetch, or when
        // nothing is cached yet.
        if (System.currentTimeMillis() - lastStatusFetchTime > 5 * 60 * 1000 || userRepository == null) {
            // The time is stamped before the suspending fetch. A loop that checks during that
            // fetch reuses the old cached result instead of fetching again, unless nothing is
            // cached yet.
            lastStatusFetchTime = System.currentTimeMillis()
            userRepository = deliveryRepository.getDeliveryPlatformStatus()
        }
    }

    private suspend fun pollVeltaLiaTask(
        platformStatus: DeliveryPlatformStatusItemModel,
        onPoll: suspend () -> Unit,
    ) {
        if (platformStatus.status == "close") {
            LogUtils.i("pollVeltaLiaTask: platform_status 异常")
            EventFlowHolder.events.emitWithDebugLog(EventModel("event_platform_service_status_abnormal"))
            return
        }
        // The normal event is emitted on every cycle of every loop that reaches an open platform,
        // not only when the status changes.
        EventFlowHolder.events.emitWithDebugLog(EventModel("event_platform_service_status_normal"))
        onPoll.invoke()
    }

    fun startBackgroundPoll() {
        viewModelScope.launch(Dispatchers.Default) {
            pollCount.incrementAndGet()
            // Runs after the increment. The second overlapping start sees 2, cancels the four jobs
            // and drops the count back to 1.
            cancelPollTasksIfShared()
            LogUtils.i("VeltaLia: startOrdersPoll")
            // 启动所有后台轮询Job
            startPrepareOrdersJob()
            // Holds this start's own prepare job, so a newer start that replaces the field cannot
            // hide the cancellation of this one.
            val startedPrepareJob = prepareOrdersJob
            delay(1_000)
            // If this job was cancelled during the one-second wait, for example by a newer start,
            // this start ends and the other three loops are left to that newer start.
            if (startedPrepareJob.isCancelled) return@launch
            startUpcomingOrdersJob()
            startHistoryOrdersJob()
            startNeedUpdateOrdersJob()
        }
    }

    private fun startHistoryOrdersJob() {
        // A cancelled SupervisorJob cannot take new children, so it is replaced before launching.
        if (historyOrdersJob.isCancelled) {
            LogUtils.i("VeltaLia: historyOrdersJob.isCancelled")
            historyOrdersJob = SupervisorJob()
        }
        // Polls history every 30 * 60 * 1000 = 1,800,000 ms.
        startOrdersPoll(viewModelScope + historyOrdersJob, onPoll = {
            LogUtils.i("轮询 getHistoryOrderList")
            veltaLiaRepository.getHistoryOrderList()
        }, intervalMs = 30 * 60 * 1000)
    }

    private fun startNeedUpdateOrdersJob() {
        if (needUpdateOrdersJob.isCancelled) {
            LogUtils.i("VeltaLia: needUpdateOrdersJob.isCancelled")
            needUpdateOrdersJob = SupervisorJob()
        }
        // Every 300,000 ms, fetches the ids needing detail. A null or empty list is skipped, and
        // so are null ids. Each remaining id is fetched and pushed in turn.
        startOrdersPoll(viewModelScope + needUpdateOrdersJob, onPoll = {
            LogUtils.i("轮询 getVeltaLiaOrderIdsForDetail")
            deliveryRepository.fetchVeltaLiaOrderIds()?.orderIdList?.takeIf { it.isNotEmpty() }
                ?.forEach { it?.let { tmpGrabOrderId ->
                    veltaLiaRepository.getOrderDetailAndPush(tmpGrabOrderId)
                } }
        }, intervalMs = 5 * 60 * 1000)
    }

    // 在作用域存活期间循环：满足条件且 veltalia 平台可用时执行 onPoll，之后等待 intervalMs
    private fun startOrdersPoll(
        coroutineScope: CoroutineScope,
        onPoll: suspend () -> Unit,
        intervalMs: Long,
    ): Job {
        return coroutineScope.launch {
            // The body runs once right away, because the delay comes after the poll, not before
            // it.
            while (isActive) {
                if (canPoll()) {
                    getDeliveryPlatformStatus()
                    userRepository?.takeIf { it.isSuccess == true }
                        ?.data?.items?.forEach { platform ->
                            if (platform.platform == "veltalia") {
                                // onPoll runs once for each status item named "veltalia", so two
                                // such items give two polls in one cycle.
                                pollVeltaLiaTask(platform, onPoll)
                            }
                        }
                }
                // The delay runs even when canPoll is false or the status fetch failed. The loop
                // keeps retrying at the same interval, and cancelling the job stops it during the
                // delay.
                delay(intervalMs)
            }
        }
    }

    private fun startPrepareOrdersJob() {
        if (prepareOrdersJob.isCancelled) {
            LogUtils.i("VeltaLia: prepareOrdersJob.isCancelled")
            prepareOrdersJob = SupervisorJob()
        }
        // The prepare/ready list is polled every 20,000 ms. The upcoming list below uses the same
        // interval.
        startOrdersPoll(viewModelScope + prepareOrdersJob, onPoll = {
            LogUtils.i("轮询 getPrepareAndReadyList")
            veltaLiaRepository.getPrepareAndReadyList()
        }, intervalMs = 20 * 1000)
    }

    private fun startUpcomingOrdersJob() {
        if (upcomingOrdersJob.isCancelled) {
            LogUtils.i("VeltaLia: upcomingOrdersJob.isCancelled")
            upcomingOrdersJob = SupervisorJob()
        }
        startOrdersPoll(viewModelScope + upcomingOrdersJob, onPoll = {
            LogUtils.i("轮询 getUpcomingOrderList")
            veltaLiaRepository.getUpcomingOrderList()
        }, intervalMs = 20 * 1000)
    }
}
