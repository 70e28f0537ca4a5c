package com.fensaren.module_order.common.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.module_common.model.ExpiredConfigModel
import com.fensaren.module_order.R
import app.datacache.DataCacheUtil
import ext.orFalse
import kotlinx.coroutines.launch
import app.expiration.ExpirationReminders
import app.common.util.ShopUtil
import app.common.util.TimeFormatter
import app.common.util.ToastHelper

/**
 * Shared state and payment entry points for order screens. The Compose states are read by the UI,
 * and coroutines are bound to viewModelScope, so they stop when the ViewModel is cleared.
 */
abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {

  var extraOptionsDialogVisible: MutableState<Boolean> = mutableStateOf(false)

  val checkoutLoading: MutableState<Boolean> = mutableStateOf(false)

  val checkoutSuccess: MutableState<Boolean> = mutableStateOf(false)

  val barTabName: MutableState<String> = mutableStateOf("")

  var barTabSetting: MutableState<BarTabSettingModel?> = mutableStateOf(null)

  val preAuthDialogVisible: MutableState<Boolean> = mutableStateOf(false)

  val preAuthLoading: MutableState<Boolean> = mutableStateOf(false)

  /**
   * 加载店铺版本信息
   */
  fun loadShopVersion() {
    viewModelScope.launch {
      // Both flags are cleared first so that a result from an earlier load does not remain set.
      customerSession.loadingFlag().value = false
      customerSession.expiredFlag().value = false

      customerSession.shopInfo().value = ShopUtil.getShopInfo(shopRepository)
      val shopVersion = ShopUtil.getShopVersion(shopRepository)

      if (shopVersion != null) {
        val earliestExpired = try {
          // minBy throws NoSuchElementException when items is empty. The catch turns that into a
          // null earliest item.
          shopVersion.items.minBy { it.expire_at }
        } catch (e: NoSuchElementException) {
          null
        }

        // Times are in milliseconds. For example, an item expiring 3 days after the start of today
        // gives 259_200_000, and 259_200_000 / 86_400_000 = 3 left days. With no earliest item,
        // the expiry counts as 0.
        val expiredTipDay = (earliestExpired?.expire_at?.toLong() ?: 0L) - TimeFormatter.startOfToday()
        // An "expired" status forces -1, which enters the expired branch. Integer division then
        // stores 0 left days.
        val expiredDay = if (earliestExpired?.status == "expired") -1L else expiredTipDay
        customerSession.versionName().value = earliestExpired?.version_name.orEmpty()
        customerSession.leftDays().value =
          expiredDay / (1000 * 60 * 60 * 24)

        /**
         * 判断当前版本是否快要过期
         */
        val expiredConfigModel: ExpiredConfigModel? =
          ExpirationReminders.getReminderAt(2)


        if (expiredDay < 0L) { //已过期
          val defaultLeftDaysLimit = expiredConfigModel?.left_expiration_days ?: 0
          customerSession.expiredFlag().value = true
          // Without a reminder config the limit is 0, so the flag is set only when left days are 0
          // or fewer.
          if (customerSession.leftDays().value <= defaultLeftDaysLimit) {
            customerSession.loadingFlag().value = true
          }
        }
      }
    }
  }

  /**
   * 按预授权支付方式开始预授权
   */
  fun startPreAuth(context: Context, preAuthAmount: Long, srcEvent: String, onPreAuthSuccess: () -> Unit) {
    // A null setting or an unlisted method falls through to the timed payment path.
    when (barTabSetting.value?.pre_auth_payment_method) {
      "ipos_pays" -> startIPosPaysPreAuth(context, preAuthAmount, onPreAuthSuccess)
      "sunbay", "stripe" -> startStripePreAuth(context, onPreAuthSuccess, preAuthAmount)
      else -> startTimedPayment(context, preAuthAmount, srcEvent, onPreAuthSuccess)
    }
  }

  /**
   * 加载默认的菜品展示状态
   */
  fun loadDishDisplaySetting() {
    viewModelScope.launch {
      setDishSetting(
        DataCacheUtil.fetchDishDisplaySetting(dishRepository, ShopUtil.getShopId(shopRepository))
      )
    }
  }


  fun startPaymentFlow(context: Context, isAutoPay: Boolean) {
    viewModelScope.launch {
      PreAuthPaxEcrPayingCoroutine(isAutoPay, this@OrderBaseViewModel, context)
    }
  }

  /**
   * Equality and hash code cover all three fields, in the same order.
   */
  class OfflinePayInfo(
    private val paymentRecordId: String,
    private val paymentChannel: String,
    private val paymentSubChannel: String,
  ) {
    fun getPaymentRecordId(): String {
      return paymentRecordId
    }

    fun getPaymentChannel(): String {
      return paymentChannel
    }

    fun getPaymentSubChannel(): String {
      return paymentSubChannel
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is OfflinePayInfo) return false

      if (this.paymentRecordId != other.paymentRecordId) return false
      if (this.paymentChannel != other.paymentChannel) return false
      if (this.paymentSubChannel != other.paymentSubChannel) return false

      return true
    }

    override fun hashCode(): Int {
      var result = paymentRecordId.hashCode()
      result = 31 * result + paymentChannel.hashCode()
      result = 31 * result + paymentSubChannel.hashCode()
      return result
    }

    override fun toString(): String {
      return "OfflinePayInfo(paymentRecordId=$paymentRecordId, paymentChannel=$paymentChannel, paymentSubChannel=$paymentSubChannel)"
    }
  }

  fun startStripePreAuth(context: Context, onPreAuthSuccess: () -> Unit, preAuthAmount: Long) {
    viewModelScope.launch {
      val terminal = shopRepository.getPaymentTerminalConfig()
      if (terminal == null) {
        ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
        return@launch
      }
      getPreAuthInProgress().value = false
      getOrdering().value = true

      // Ordering is already true at this point, so a null count must reset it before returning.
      val pendingCount = getPendingCount() ?: run {
        getOrdering().value = false
        return@launch
      }

      val onSuccess = PreAuthSuccessHandler(this@OrderBaseViewModel, context, preAuthAmount, onPreAuthSuccess)
      val onFailure = PreAuthFailureHandler(this@OrderBaseViewModel, context, preAuthAmount, onPreAuthSuccess)

      barTabRepository.barTabPreAuthOperate(
        ShopUtil.getShopId(shopRepository),
        getRemark() ?: "",
        preAuthOperateType = "auth",
        preAuthAmount = preAuthAmount,
        ip = terminal.ip, deviceType = terminal.name
      ).onSuccess { result ->
        /**
         * 保存预授权的 Amount 信息
         */
        getBarTabAmount().value = preAuthAmount
        //判断是否是异步操作
        if (result?.isOperateAsync().orFalse()) {
          // A missing record id becomes an empty string.
          val offlinePayInfo = OfflinePayInfo(result?.paymentRecordId ?: "", "stripe", "pos")

          // When checkPayInfo returns true, no cancel callback or retry is set up.
          if (checkPayInfo(pendingCount, offlinePayInfo)) return@onSuccess
          getBarTabAmount().value = preAuthAmount
          setCancelCallback(offlinePayInfo)
          executeWithRetry(
            result?.paymentRecordId ?: "", pendingCount, onSuccess, onFailure
          )
        } else {
          //不是异步操作
          if (isPayEpochValid(pendingCount)) {
            getBarTabAmount().value = preAuthAmount
            clearRecords()
            onSuccess.invoke()
          }
        }
      }.onFailure {
        if (isPayEpochValid(pendingCount)) {
          clearRecords()
          onFailure.invoke(it)
        }
      }
    }
  }

  abstract fun onPaymentReset()

  /**
   * Represents the different states of the payment process.
   *
   * This enum defines the possible states that the payment process can be in.
   *
   * The [PayState] enum includes the following states:
   * IDLE: The payment process is not currently in progress.
   * PAYING: The payment process is actively being executed.
   * CANCELLING: The payment process is in the process of being cancelled.
   */
  enum class PayState {
    // Names the payment stages held in payState.
    IDLE, PAYING, CANCELLING
  }

  /**
   * 支付流程的状态。
   */
  var payState = PayState.IDLE

}
