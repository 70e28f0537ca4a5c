package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isStripePay
import com.fensaren.data.shop.model.isSunbayPay
import com.fensaren.data.shop.model.isWalLeePay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.project_common.net.CommonApiException
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import kotlinx.coroutines.flow.z0_2
import kotlinx.coroutines.launch

class ShiftViewModel(
    private val userRepository: UserRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val shopRepository: ShopRepository,
    private val barTabRepository: BarTabRepository
) : ViewModel(), DefaultLifecycleObserver {

    var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null

    var attendanceStatus: AttendanceStatusModel? = null

    var canViewOngoingShifts: MutableState<Boolean> = mutableStateOf(false)

    var selectedCode: String? = null

    // Keys of the summary items shown for the shift; disabled features are removed in initData
    var summaryItemKeys: MutableList<String> = mutableListOf()

    var deviceTransactions: z0_2<List<DeviceTransaction>>? = null

    fun serverTransactionSettle(payChannel: String, isUpload: Boolean) {
        viewModelScope.launch {
            setSettleLoading(true)
            changeScheduleRepository.transactionSettle(
                ShopUtil.getShopId(shopRepository),
                payDeviceTypes,
                false,
                payChannel
            ).onSuccess { list ->
                setSettleLoading(false)
                // Computed before settleItems is cleared; a null list counts as no abnormal item.
                val hasAbnormal = list?.any { it.settleStatus == "abnormal" } == true
                // Cleared rather than replaced so observers of the same list see the new result.
                settleItems.clear()
                if (list != null) {
                    settleItems.addAll(list)
                }
                // An upload run with results shows the result dialog even if some items are
                // abnormal; the error dialog appears only when that dialog does not.
                if (isUpload && settleItems.isNotEmpty()) {
                    settleResultDialogVisible.value = true
                } else if (hasAbnormal) {
                    settleErrorDialogVisible.value = true
                } else {
                    ToastHelper.showSuccessToast()
                }
                // Both success and failure refresh afterwards, so the screen reloads even after a
                // failed settlement.
                refreshAfterSettle()
            }.onFailure { e ->
                setSettleLoading(false)
                settleErrorDialogVisible.value = true
                settleItems.clear()
                (e as? CommonApiException)?.let {
                    settleItems.add(SettleItem(it.msg))
                }
                refreshAfterSettle()
            }
        }
    }

    fun initData() {
        viewModelScope.launch {
            // Summary mode here; initShiftDetail switches to detail mode.
            setShiftDetailMode(false)
            canViewOngoingShifts.value = UserPermissionUtil.hasPermission("view_ongoing_shifts")
            // Removing a key that is already gone does nothing, so calling initData again is
            // harmless.
            if (!MoneyFormatter.isTipEnabled()) {
                summaryItemKeys.remove("tips")
            }
            val giftCardSetting = ShopUtil.getCompanySetting(shopRepository)?.gift_card_setting
            // A null is_open keeps the gift card item; only an explicit false or a missing setting
            // removes it.
            if (giftCardSetting == null || giftCardSetting.is_open == false) {
                summaryItemKeys.remove("gift_card")
            }
            loadShiftSettlement()
            // Settlement data loads before the unsettled transactions list.
            loadUnsettledTransactions()
        }
    }

    fun initPayDeviceType() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val paymentConfiguration = ShopUtil.getPaymentConfiguration(
                shopRepository,
                false,
                ShopUtil.getShopId(shopRepository)
            )
            // Picks the first channel of the five supported kinds; if none match, payChannel
            // becomes null and setupPayChannel is skipped.
            payChannel.value = paymentConfiguration?.payChannelList?.firstOrNull {
                it.isDeJaVooPay() || it.isWyndMePay() || it.isWalLeePay() || it.isStripePay() || it.isSunbayPay()
            }
            payChannel.value?.let {
                // Missing enum values are passed as empty strings.
                setupPayChannel(it.enum ?: "", it.method_enum ?: "")
            }
            // Reached whether or not a channel was found.
            loadState.value = LoadState.Completed
        }
    }

    fun initShiftDetail() {
        viewModelScope.launch {
            setShiftDetailMode(true)
            canViewOngoingShifts.value = UserPermissionUtil.hasPermission("view_ongoing_shifts")
            shopOperateSetting = ShopUtil.getShopOperateSetting(shopRepository)
            // True only when the whole setting chain is present and the flag is true.
            setUploadBusinessData(
                shopOperateSetting?.upload_business_data_setting?.is_upload_business_data == true
            )

            // Each header list is cleared first so repeated calls do not append duplicate columns.
            transactionHeaders.clear()
            transactionHeaders.addAll(
                listOf(
                    "No.",
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.end_transaction_ID),
                    StringUtils.getString(R.string.print_card_types),
                    StringUtils.getString(R.string.order_status),
                    StringUtils.getString(R.string.common_amount) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.settlement_device),
                    StringUtils.getString(R.string.tips_tips) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.common_time),
                    StringUtils.getString(R.string.settlement_error_message)
                )
            )

            settleErrorHeaders.clear()
            settleErrorHeaders.addAll(
                listOf(
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.bill_number_transaction_id),
                    StringUtils.getString(R.string.common_amount) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.settlement_device),
                    StringUtils.getString(R.string.tips_tips) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.common_time),
                    StringUtils.getString(R.string.settlement_error_message)
                )
            )

            orderHeaders.clear()
            orderHeaders.addAll(
                listOf(
                    "No.",
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.order_status),
                    StringUtils.getString(R.string.common_amount) + "(" + MoneyFormatter.currencySymbol() + ")",
                    StringUtils.getString(R.string.settlement_device),
                    StringUtils.getString(R.string.common_time)
                )
            )

            documentHeaders.clear()
            documentHeaders.addAll(
                listOf(
                    StringUtils.getString(R.string.common_mall),
                    StringUtils.getString(R.string.end_document),
                    StringUtils.getString(R.string.end_status),
                    StringUtils.getString(R.string.end_time),
                    StringUtils.getString(R.string.end_operation)
                )
            )

            loadShiftDetail()
        }
    }
}
