package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.KeyboardInputModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.project_common.model.UpgradePopupModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.shift.ShopSettingsStore
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

class ShiftViewModel(
  private val userRepository: UserRepository,
  private val shopRepository: ShopRepository,
  private val changeScheduleRepository: ChangeScheduleRepository,
  private val orderRepository: OrderRepository,
  private val checkoutRepository: CheckoutRepository,
  private val barTabRepository: BarTabRepository,
) : ViewModel(),
  DefaultLifecycleObserver {
  private val shiftSettlement =
    mutableStateOf(
      ShiftSettlementModel(),
    )
  private var loadState: MutableState<LoadState> =
    mutableStateOf(
      LoadState.IDLE,
    )
  private val transactionCountKeys =
    listOf(
      "local_transaction_count",
      "third_party_transaction_count",
      "pending_transaction_count",
      "ongoing_transaction_count",
    )
  private val uploadBusinessDataSetting =
    mutableStateOf(
      UploadBusinessDataSettingModel(),
    )
  private val shiftItems = mutableStateListOf<ShiftInfoItemModel>()
  private var selectedShift =
    mutableStateOf(
      null as ShiftInfoItemModel?,
    )
  private val shiftSummary =
    mutableStateOf(
      null as ShiftInfoItemModel?,
    )
  private val calculatorOutput =
    mutableStateOf(
      CalculatorOutputModel(
        KeyboardInputModel(),
      ),
    )
  private val inputText =
    mutableStateOf(
      "",
    )
  private val thirdPartyTerminals =
    mutableStateListOf<ThirdPartyTerminalItemModel>()
  private var pendingKeys =
    listOf(
      "union",
      "pending_settlement",
      "tgw_final",
    )
  private var queryLoadState: MutableState<LoadState> =
    mutableStateOf(
      LoadState.IDLE,
    )
  private val payDevices = mutableStateListOf<PayDeviceListItemModel>()
  var isLoading =
    mutableStateOf(
      false,
    )
  var isInitialized = false
  lateinit var upgradePopupModel: UpgradePopupModel
  suspend fun queryCurrentShift(
    isShowLoading: Boolean,
    callback: ((Boolean) -> Unit)?,
  ) {
    // Only touched when the caller asks, so a silent reload (reloadShiftData passes false) leaves
    // isLoading unchanged.
    if (isShowLoading) {
      isLoading.value = true
    }
    val currentShopId = ShopUtil.getShopId2(shopRepository)
    val useOwnerFilter =
      UserPermissionUtil.checkPermission("view_ongoing_shifts")
    val result =
      changeScheduleRepository.queryCurrentShift(
        currentShopId,
        useOwnerFilter,
      )
    result.onSuccess { details ->
      if (isShowLoading) {
        isLoading.value = false
      }
      // Cleared before branching so items from an earlier query never survive a new response.
      shiftItems.clear()
      shiftSummary.value = null
      // Anything but an "activated" feature status, including null details, leaves the list empty,
      // the summary null and printing off.
      if (details == null || details.shiftFeatureStatus != "activated") {
        setPrintEnabled(false)
      } else {
        // Printing starts off here and is turned on below only once a shift is selected, so an
        // empty item list keeps it off.
        setPrintEnabled(false)
        details.items?.let { shiftItems.addAll(it) }
        details.summary?.let { shiftSummary.value = it }
        if (shiftItems.isNotEmpty()) {
          // No signed-in user or no matching creatorId leaves the selection null.
          val user =
            ShopSettingsStore
              .getCurrentUser()
              .value
          // The current user's own shift is selected by default
          selectedShift.value =
            shiftItems.firstOrNull { it.creatorId == user?.userId }
          val same =
            ShopSettingsStore
              .isAllEmployeesSameShift()
          // When all employees share one shift, the first item replaces the user's own match.
          if (same) {
            selectedShift.value = shiftItems.firstOrNull()
          }
          setPrintEnabled(selectedShift.value != null)
        }
      }
      // The callback runs on success and on failure, so a caller always gets the settled state.
      callback?.invoke(getSettledState())
    }
    result.onFailure { error ->
      shiftItems.clear()
      shiftSummary.value = null
      if (isShowLoading) {
        isLoading.value = false
      }
      when (error) {
        is ChangeScheduleHadCurrentShiftException -> {
          // A shift already in progress still allows printing, even though the list was just
          // cleared.
          setPrintEnabled(true)
          ToastHelper.showErrorRes(R.string.shift_a_shift_already_started)
        }

        is ChangeScheduleShiftFeatureIsCloseException -> {
          setPrintEnabled(false)
          ToastHelper.showErrorRes(
            R.string.shift_a_shift_feature_not_activated,
          )
        }

        else ->
          ToastHelper.showErrorRes(
            R.string.common_network_error_tips,
          )
      }
      callback?.invoke(getSettledState())
    }
  }

  fun reloadShiftData() {
    viewModelScope.launch {
      queryCurrentShift(false, null)
    }
  }

  fun getCalculatorOutputState(): MutableState<CalculatorOutputModel> = calculatorOutput

  fun getUploadBusinessDataSettingState(): MutableState<UploadBusinessDataSettingModel> = uploadBusinessDataSetting

  fun updateBusinessDataUploadRecord(
    recordId: String,
    isSuccess: Boolean,
    isRetry: Boolean,
    needReload: Boolean,
  ) {
    viewModelScope.launch {
      val setting =
        getShopOperateSetting()?.upload_business_data_setting
      // With no upload setting, the record is sent with an empty host and port 0.
      val host = setting?.host.orEmpty()
      val port = setting?.port ?: 0
      val ftpInfo =
        mapOf(
          "host" to host,
          "port" to port,
        )
      val currentShopId = ShopUtil.getShopId2(shopRepository)
      val payload =
        mapOf(
          "ftp_info" to ftpInfo,
          "id" to recordId,
          "shop_id" to currentShopId,
          "upload_method" to "ftp",
          "upload_status" to (if (isSuccess) "completed" else "failed"),
        )
      val result =
        changeScheduleRepository.updateBusinessDataUploadRecord(payload)
      // A successful upload always refreshes when needReload is set.
      if (result.isSuccess && needReload) {
        refreshShift(true)
      }
      // A failed upload refreshes only on the first attempt; a failed retry does not refresh
      // again.
      if (result.isFailure && needReload && !isRetry) {
        refreshShift(true)
      }
    }
  }

  fun getShiftItems(): SnapshotStateList<ShiftInfoItemModel> = shiftItems

  fun getActivePayDevices(): List<PayDeviceListItemModel> =
    payDevices.filter {
      it.hasTransactions()
    }

  fun queryShiftDetail() {
    viewModelScope.launch {
      // fetchShiftDetail runs on the IO dispatcher, off the main thread.
      withContext(Dispatchers.IO) {
        fetchShiftDetail()
      }
    }
  }

  fun updateThirdPartyCheckedTotal() {
    // Only terminals whose check is true count; a missing payModel adds 0 to the Long sum.
    val total =
      thirdPartyTerminals
        .filter { it.isCheck.value == true }
        .sumOf { it.payModel?.transactionAmount ?: 0L }
    setTimestamp(total)
  }

  /**
   * Falls back to the first item when nothing is selected; null only when the list is empty.
   */
  fun getSelectedShift(): ShiftInfoItemModel? = selectedShift.value ?: shiftItems.getOrNull(0)

  fun getTransactionCountKeys(): List<String> = transactionCountKeys

  fun queryUnSettledTransactionList() {
    viewModelScope.launch {
      queryUnSettledTransactionListSync()
    }
  }

  fun updateCheckedPayDeviceTotal() {
    // A checked device counts only if it also has transactions; a null amount adds 0.
    val total =
      payDevices
        .filter { it.isCheck.value && it.hasTransactions() }
        .sumOf { it.transactionAmount ?: 0L }
    setTimestamp(total)
  }

  fun getQueryLoadState(): MutableState<LoadState> = queryLoadState

  fun getPendingKeys(): List<String> = pendingKeys
}
