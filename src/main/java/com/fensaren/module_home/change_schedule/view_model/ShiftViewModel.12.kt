package com.fensaren.module_home.change_schedule.view_model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.FileProvider
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_home.R
import device.DeviceSupport
import ext.orFalse
import kotlinx.coroutines.flow.z0_2
import kotlinx.coroutines.launch
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import java.io.File

class ShiftViewModel() : ViewModel(), DefaultLifecycleObserver {

    private var attendanceStatusRole: AttendanceStatusRoleModel? = null

    enum class ShiftPrintDispatchState {
        IDLE,
        SUBMITTING,
        DISPATCHED,
        FAILED
    }

    fun initShiftManagement() {
        viewModelScope.launch {
            setProcessing(true)
            getOngoingShiftsState().value =
                UserPermissionUtil.checkPermission("view_ongoing_shifts")
            if (!MoneyFormatter.enabled) {
                getHiddenPaymentKeys().remove("print_tips_breakdown")
            }
            val giftCardSetting =
                ShopUtil.getCompanySetting(shopRepository)?.gift_card_setting
            // A missing setting counts the same as a closed one. A present setting with is_open
            // null keeps the key, yet the upgrade state below still becomes false through orFalse.
            if (giftCardSetting == null || giftCardSetting.is_open == false) {
                getHiddenPaymentKeys().remove("print_gift_card_breakdown")
            }
            getUpgradeState().value = giftCardSetting?.is_open.orFalse()
            refreshShiftState(true)
        }
    }

    fun setShiftOpen(isOpen: Boolean) {
        shiftOpenState.value = isOpen
    }

    suspend fun getPrintTypeList(context: Context?): List<String> {
        var printTypeList: List<String> = emptyList()
        val localPrintTypeListStr =
            AppCache.getString(context, "preference_key_new_print_shift_type", "")
        // A missing key, an empty string, or JSON that fails to parse all give an empty list,
        // because parse errors are swallowed.
        if (!StringUtils.e(localPrintTypeListStr)
        ) {
            try {
                printTypeList =
                    GsonUtils.fromJson(localPrintTypeListStr, MutableList::class.java) as List<String>
            } catch (_: Exception) {
            }
        }
        return printTypeList
    }

    /**
     * The checks run in order: existence, readability, size, install permission, resolver. Each
     * failure shows one toast and returns without launching anything.
     */
    fun installApk(context: Context?) {
        try {
            val sdkVersion = Build.VERSION.SDK_INT
            Log.d("ShiftViewModel", "Android SDK版本: $sdkVersion")
            Log.d("ShiftViewModel", "Android版本: ${Build.VERSION.RELEASE}")

            // 使用应用私有目录存储的APK文件
            val privateDir = context!!.filesDir
            val apkFile = File(privateDir, "orderpin.apk")

            Log.d("ShiftViewModel", "APK文件路径: ${apkFile.absolutePath}")
            Log.d("ShiftViewModel", "私有目录路径: ${privateDir.absolutePath}")
            Log.d("ShiftViewModel", "文件是否存在: ${apkFile.exists()}")

            // 检查APK文件是否存在
            if (!apkFile.exists()) {
                Log.e("ShiftViewModel", "APK文件不存在: ${apkFile.absolutePath}")
                ToastHelper.showInfoRes(R.string.apk_file_not_found)
                return
            }

            // 检查文件权限
            if (!apkFile.canRead()) {
                Log.e("ShiftViewModel", "APK文件不可读: ${apkFile.absolutePath}")
                Log.e(
                    "ShiftViewModel",
                    "文件权限详情 - 可读: ${apkFile.canRead()}, 可写: ${apkFile.canWrite()}, 可执行: ${apkFile.canExecute()}"
                )
                ToastHelper.showInfoRes(R.string.apk_file_not_readable)
                return
            }

            // 检查文件大小
            val fileSize = apkFile.length()
            // A zero-length file still passes the exists and canRead checks, so the size is
            // checked separately. length() also returns 0 if the file disappeared after the
            // earlier checks.
            if (fileSize <= 0) {
                Log.e("ShiftViewModel", "APK文件大小为0或无效: $fileSize")
                ToastHelper.showInfoRes(R.string.apk_file_invalid)
                return
            }

            Log.d("ShiftViewModel", "APK文件路径: ${apkFile.absolutePath}")
            Log.d("ShiftViewModel", "APK文件大小: $fileSize 字节")
            Log.d("ShiftViewModel", "APK文件是否存在: ${apkFile.exists()}")
            Log.d("ShiftViewModel", "APK文件是否可读: ${apkFile.canRead()}")

            // 检查安装权限（Android 8.0及以上版本）
            if (sdkVersion >= Build.VERSION_CODES.O) {
                val canInstallApps =
                    context.packageManager.canRequestPackageInstalls()

                if (!canInstallApps) {
                    Log.w("ShiftViewModel", "缺少安装权限 REQUEST_INSTALL_PACKAGES")
                    ToastHelper.showInfoRes(R.string.install_permission_required)

                    openUnknownAppSourcesSettings(context)
                    return
                }
            }

            // 创建安装Intent
            val intent = Intent(Intent.ACTION_VIEW)
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws IllegalArgumentException, which the outer catch turns into the
            // failure toast.
            val apkUri: Uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                apkFile
            )
            Log.d("ShiftViewModel", "使用FileProvider生成的URI: $apkUri")
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            // NEW_TASK is needed because the context may not be an Activity. The read grant lets
            // the installer open the content URI without access to filesDir.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)

            Log.d("ShiftViewModel", "Intent数据URI: ${apkUri}")
            Log.d("ShiftViewModel", "Intent类型: ${intent.type}")
            Log.d("ShiftViewModel", "Intent标志: ${intent.flags}")

            // 检查是否有应用可以处理这个Intent
            val resolvedActivities = context.packageManager.queryIntentActivities(intent, 0)
            Log.d("ShiftViewModel", "可以处理此Intent的Activity数量: ${resolvedActivities.size}")

            if (resolvedActivities.isNotEmpty()) {
                Log.d("ShiftViewModel", "正在启动安装界面...")
                context.startActivity(intent)
            } else {
                Log.e("ShiftViewModel", "没有找到可以处理APK安装的应用")
                ToastHelper.showInfoRes(R.string.no_app_to_handle_apk)
            }
        } catch (e: Exception) {
            Log.e("ShiftViewModel", "安装APK时发生异常", e)
            ToastHelper.showInfoRes(R.string.failed_to_install_apk)
        }
    }

    fun setShiftDateText(text: String) {
        shiftDateText = text
    }

    fun getLoadingState2(): MutableState<Boolean> = loadingState2

    fun areAllDevicesChecked(): Boolean {
        val devices = getActivePayDevices()
        // An empty list returns false rather than the vacuous true that all() gives.
        return devices.isNotEmpty() && devices.all { it.isCheck.value }
    }


    fun setShiftNote(text: String) {
        shiftNote = text
    }

    /** 根据 reasonType 返回对应的结算错误提示文本，无对应提示时返回 null */
    fun getSettlementErrorMessage(reasonType: Int): String? = when {
        // Only codes 1 to 5 have messages. Zero, negative numbers and larger codes give null.
        reasonType <= 0 -> null
        reasonType == 1 -> StringUtils.getString(R.string.settlement_pax_device_not_connected)
        reasonType == 2 -> StringUtils.getString(R.string.settlement_bar_tab_order_not_closed)
        reasonType == 3 -> StringUtils.getString(R.string.settlement_fail_to_query_pre_authorized_orders)
        reasonType == 4 -> StringUtils.getString(R.string.settlement_fail_to_order_capture_exception)
        reasonType == 5 -> StringUtils.getString(R.string.settlement_no_transaction)
        else -> null
    }

    fun isShiftOpen(): Boolean = shiftOpenState.value

    fun setRetryAction(action: (() -> Unit)?) {
        pendingAction = action
    }

    fun getPayChannels(): MutableState<PayChannelListModel> = payChannels

    fun isDeviceSupported(): Boolean = DeviceSupport.isSupported()

    fun setPrintEnabled(enabled: Boolean) {
        printEnabledState.value = enabled
    }

    fun getCheckedDeviceIds(): Array<String> {
        // This reads payDeviceList, not the active devices used by areAllDevicesChecked. A checked
        // device without transactions is left out.
        return payDeviceList
            .filter { it.isCheck.value && it.hasTransactions() }
            .map { it.device_id }
            .toTypedArray()
    }

    fun isSyncing(): Boolean = syncing

    fun setCurrentShiftCode(code: String) {
        currentShiftCode = code
    }

    fun getAttendanceStatusRole(): AttendanceStatusRoleModel? = attendanceStatusRole


    fun setAttendanceStatusRole(role: AttendanceStatusRoleModel?) {
        attendanceStatusRole = role
    }

    fun isOrderActive(): Boolean = orderActiveState.value

    fun isOverlayVisible(): Boolean = overlayVisibleState.value

    fun isFreezeEnabled(): Boolean = freezeEnabledState.value

    fun isGateOpen(): Boolean = gateOpenState.value

    fun isCupPayAvailable(): Boolean = cupPayAvailableState.value
    fun isRemindEnabled(): Boolean = remindState.value

    fun setRemindEnabled(enabled: Boolean) {
        remindState.value = enabled
    }

    fun setRuleRemindManualClosed() {
        viewModelScope.launch {// 判断 rule.canClose
            // A missing popup or rule counts as not closable, so nothing is saved. The id falls
            // back to an empty string only when canClose is true.
            if (getUpgradePopup()?.rule?.canClose.orFalse()) {
                saveRuleRemindManualClosed(getUpgradePopup()?.rule?.id.orEmpty())
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // initPayDeviceType runs only after this instance has been added as an observer to a
        // lifecycle and that lifecycle reaches CREATED.
        super.onCreate(owner)
        initPayDeviceType()
    }

    fun isSkipConfirm(): Boolean = skipConfirmState.value

    fun getShiftInfo(): MutableState<ShiftInfoItemModel> = shiftInfo

    fun getPayDeviceFlow(): z0_2<List<PayDeviceListItemModel>> = payDeviceFlow

    fun setSyncing(isSyncing: Boolean) {
        syncing = isSyncing
    }

    fun getSelectedDevices(): SnapshotStateList<PayDeviceListItemModel> = selectedDevices

    fun setProcessing(isProcessing: Boolean) {
        processing = isProcessing
    }

    fun getSettleItems(): SnapshotStateList<SettleItem> = settleItems

    fun setShopOperateSetting(shopOperateSetting: ShopOperateSettingModel?) {
        this.shopOperateSetting = shopOperateSetting
    }

    fun setSkipConfirm(skip: Boolean) {
        skipConfirmState.value = skip
    }

    fun getPrintDispatchState(): z0_2<ShiftPrintDispatchState> = printDispatchState

    fun getHiddenBreakdownKeys(): MutableList<String> = hiddenBreakdownKeys

    fun getSettlement(): MutableState<ShiftSettlementModel> = settlement

    fun setAutoClose(enabled: Boolean) {
        autoCloseState.value = enabled
    }

    fun isAutoClose(): Boolean = autoCloseState.value
}
