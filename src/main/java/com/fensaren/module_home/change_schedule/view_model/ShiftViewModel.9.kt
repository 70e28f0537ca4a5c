package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.FileUploader
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.project_common.cache.CacheStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ShiftViewModel(
    //值得注意的是这是一些Repository,真正执行的地方
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository
): ViewModel(), DefaultLifecycleObserver{

    var pendingAction: () -> Unit = {}

    //0-> 验证pin码，签到
    val isDialogVisible2 = mutableStateOf(false)

    //0-> 关班界面
    val shiftSettlement = mutableStateOf(ShiftSettlementModel())
    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.Completed)
    //该shift中的未处理的交易
    val unSettledTransactions : SnapshotStateList<UnSettledTransactionModel> = SnapshotStateList()
    //包含商家设备信息和交易相关内容
    private var unSettledTransactionList = mutableStateOf(null as UnSettledTransactionListModel?)

    //4-> 上传文件FTP设置
    val uploadSetting = mutableStateOf(UploadBusinessDataSettingModel())

    var isActive by mutableStateOf(false)

    val paxDevices: List<ThirdPartyTerminalItemModel> = mutableListOf()
    val thirdPartyTerminals : SnapshotStateList<ThirdPartyTerminalItemModel> = SnapshotStateList()
    val settleItems : SnapshotStateList<SettleItem> = SnapshotStateList()
    var deviceTransactionFlow: MutableStateFlow<List<DeviceTransaction>> = MutableStateFlow(listOf())
    val payDevices : SnapshotStateList<PayDeviceListItemModel> = SnapshotStateList()

    //查询该shift内未处理的交易
    suspend fun queryUnSettledTransactionListSync(){
        // Cleared before loading so stale items are not shown. On failure the list stays empty.
        unSettledTransactions.clear()
        loadState.value = LoadState.Loading
        // If the shift has no times, 0 is sent for both start and end.
        val result = changeScheduleRepository.queryUnSettledTransactionList(
            shopId = ShopUtil.getShopId2(shopRepository),
            startTime = shiftSettlement.value?.times?.start_time ?: 0,
            endTime = shiftSettlement.value?.times?.end_time ?: 0
        )
        if (result.isSuccess) {
            val data = result.getOrNull()
            loadState.value = LoadState.Completed

            unSettledTransactionList.value = data
            // Cleared again right before the new items are added.
            unSettledTransactions.clear()
            val deviceItems = data?.deviceItems ?: listOf()
            deviceTransactionFlow.value = deviceItems
            data?.items?.let { unSettledTransactions.addAll(it) }

            thirdPartyTerminals.clear()
            thirdPartyTerminals.addAll(paxDevices)

            //获取三方设备支付结果
            if (thirdPartyTerminals.isNotEmpty()) {
                thirdPartyTerminals.forEach { item ->
                    val transactionModel = deviceTransactionFlow.value.firstOrNull {
                        item.terminal_id == it.deviceId
                    }
                    // The terminals are the same objects held in paxDevices, so payModel is also
                    // set on those. Only the first transaction whose deviceId equals terminal_id
                    // is used.
                    item.payModel = transactionModel
                }
                //remove all terminals without transactions
                thirdPartyTerminals.removeAll { it.payModel == null }
            }
        }

        // Marks loading finished on failure. Third-party terminals keep their previous contents.
        if(result.isFailure){
            loadState.value = LoadState.Completed
        }
    }

    //上传文件
    fun launchRecordRequest(url: String, recordId: String, once: Boolean, manual: Boolean, loading: Boolean){
        viewModelScope.launch {
            //上传
            uploadFileUseFTP(
                fileName = url,
                resultKey = recordId,
                once = once,
                loading = loading
            )
        }
    }

    //检查item是否有交易记录
    fun PayDeviceListItemModel.hasTransactions(): Boolean {
        // A null, blank or non-numeric count means no transactions. A value like "0.5" counts as
        // having some.
        val count = transactionCount?.trim()?.toDoubleOrNull()
        return count != null && count > 0.0
    }

    //查询未关闭订单数量和未结算交易数量
    fun queryUnclosedCountModel() {
        viewModelScope.launch {
            // Reset to 0 first, so a failed query leaves 0 and not the previous count.
            batchCount.value = 0
            val count = orderRepository
                .getCheckUnclosedOrdersCount(ShopUtil.getShopId2(shopRepository))
            count.onSuccess {
                batchCount.value = it
            }

            // Same reset rule for the unsettled transaction count.
            copyCountState.value = 0
            val count2 = orderRepository.getUnSettledTransactionCount(
                ShopUtil.getShopId2(shopRepository),
                settlement.value?.times?.start_time ?: 0,
                settlement.value?.times?.end_time ?: 0
            )

            count2.onSuccess {
                copyCountState.value = it
            }
        }
    }

    //检查是否有选中的设备
    fun hasCheckedItem(): Boolean {
        // Returns false when activePayDevices is empty.
        return activePayDevices.any { it.isCheck.value }
    }

    //记录版本升级提示的显示时间
    suspend fun recordUpgradeShow(ruleId: String) {
        val key  = "version_upgrade_frequency_" + ruleId
        val now = System.currentTimeMillis()
        // 30 days is 2,592,000,000 ms, which is above the Int maximum of 2,147,483,647, so the 30L
        // makes the product a Long.
        val oneMonthMillis = 30L * 24 * 60 * 60 * 1000 // 30天毫秒数

        // 读取现有数据
        val existingTimes = getShowTimestamps(key).toMutableList()

        // 过滤超过1个月的数据
        val validTimes = existingTimes.filter { now - it < oneMonthMillis }.toMutableList()

        // 插入新的显示时间
        validTimes.add(now)

        // 只保留最近100条记录
        val toSave = if (validTimes.size > 100) {
            // New times are appended last, so takeLast keeps the 100 most recent ones.
            validTimes.takeLast(100)
        } else {
            validTimes
        }

        // 保存到CacheStore
        CacheStore.saveValue(Utils.getApp(), key, toSave.joinToString(separator = ","))
    }

    fun uploadFileUseFTP(fileName: String, resultKey: String, once: Boolean, loading: Boolean) {
        viewModelScope.launch {
            // Missing upload settings fall back to an empty host and credentials and port 0.
            val hostName =
                shopOperateSetting?.upload_business_data_setting?.host ?: ""
            val port = shopOperateSetting?.upload_business_data_setting?.port ?: 0
            val username = shopOperateSetting?.upload_business_data_setting?.username ?: ""
            val password = shopOperateSetting?.upload_business_data_setting?.password ?: ""
            val fileUploader = FileUploader(hostName, port, username, password)

            if (loading) {
                ToastHelper.showLoading(R.string.end_upload)
            }

            // 上传结束后回调置为false
            var result = true
            // result is cleared before onUploadFinished runs, so the loading loop stops no matter
            // whether the upload succeeded.
            fileUploader.transferFile(fileName) { success ->
                result = false
                onUploadFinished(resultKey, success, once, loading)
            }

            if (loading) {
                // Re-shows the loading toast every 1500 ms until the transfer callback sets result
                // to false. If the callback never fires, this loop runs until viewModelScope is
                // cancelled.
                while (result) {
                    ToastHelper.showLoading(R.string.end_upload)
                    delay(1500)
                }
            }
        }
    }
}
