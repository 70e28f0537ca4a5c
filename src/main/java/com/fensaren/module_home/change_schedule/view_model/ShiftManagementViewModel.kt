/*
 * Holds the state behind a shift management screen and runs its actions. On creation and on each
 * resume it checks whether the user may view ongoing shifts, then loads either every ongoing shift
 * or only the user's current shift. Results and one shared load state are published as StateFlows,
 * and dialogs are driven by a mix of flows and Compose states. The screen calls back in to open
 * cash boxes, build a detail list for one summary category, save print choices and end a shift,
 * and each action launches its own coroutine in viewModelScope.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.SalesDetailItem
import event.ShiftEndEvents
import feature.FeatureManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.printer.helper.PrinterHelper
import app.common.util.CashboxBroadcaster
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

class ShiftManagementViewModel constructor(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository,
    private val cashBoxRepository: CashBoxRepository

) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Set only by checkPermission. True selects queryShiftList over queryMyShift in both
     * initializeData and refreshData.
     */
    private val showShiftListState = MutableStateFlow(false)
    internal val showShiftList = showShiftListState.asStateFlow()

    private val shiftListFlow = MutableStateFlow<List<ShiftInfoItemModel>>(emptyList())
    internal val shiftList = shiftListFlow.asStateFlow()

    private val myShiftFlow = MutableStateFlow<ShiftInfoItemModel?>(null)
    internal val myShift = myShiftFlow.asStateFlow()

    /**
     * Shared by both queries, so it reflects whichever ran last. Completed means at least one
     * shift was found. NoLoading means none was found or the feature is not activated. Error means
     * the call failed or threw.
     */
    private val loadMyShiftState = MutableStateFlow(LoadState.NoLoading)

    internal val loadStateFlow = loadMyShiftState.asStateFlow()

    /**
     * Unlike the StateFlow pairs above, these are Compose states that composables can both read
     * and write directly.
     */
    internal val showPrintFlow = mutableStateOf(false)
    val detailTitle = mutableStateOf("")
    val detailItems = mutableStateOf<List<SalesDetailItem>>(emptyList())

    internal val showDetailDialog = mutableStateOf(false)

    internal val showHintDialog = mutableStateOf(false)

    val nickname = mutableStateOf("")

    init {
        initializeData()
    }

    internal val selectedShiftFlow = mutableStateOf<ShiftInfoItemModel?>(null)

    /** The shift shown in the detail pane (selectedShiftFlow). */
    internal val selectedShift get() = selectedShiftFlow

    /**
     * Returns the same holder as selectedShift and selectedShiftFlow, so a write through any of
     * the three names is seen by all of them.
     */
    internal val selectedShiftState get() = selectedShiftFlow

    internal val showPrintState get() = showPrintFlow

    val detailTitleState get() = detailTitle

    val detailItemsState get() = detailItems
    private val showOptionDialogFlow = MutableStateFlow(false)
    internal val optionDialogFlow = showOptionDialogFlow.asStateFlow()
    private val showEndShiftDialog = MutableStateFlow(false)
    internal val endShiftDialogState = showEndShiftDialog.asStateFlow()
    private val showEditDialog = MutableStateFlow(false)
    internal val editDialogState = showEditDialog.asStateFlow()
    private val showShiftEndFailedDialogFlow = MutableStateFlow(false)
    internal val shiftEndFailedDialogFlow = showShiftEndFailedDialogFlow.asStateFlow()
    /**
     * Written by showEndShiftDialog so the confirm dialog knows which shift it is ending.
     */
    private var shiftIdFlow = MutableStateFlow(0L)
    internal val shiftId = shiftIdFlow.asStateFlow()

    /**
     * Written by showEditDialog before the edit dialog is raised.
     */
    internal val editShiftId = mutableStateOf(0L)

    /**
     * The permission check and the query run in one coroutine, so the query is chosen only after
     * checkPermission has returned. fetchUserInfo runs in its own coroutine and does not wait for
     * them.
     */
    private fun initializeData() {
        viewModelScope.launch {
            checkPermission()
            if (showShiftListState.value) {
                queryShiftList()
            } else {
                queryMyShift()
            }
        }

        fetchUserInfo()
    }

    internal fun isFeatureEnabled(): Boolean {
        return FeatureManager.isFeatureEnabled()
    }

    /**
     * Tries three routes in turn: a broadcast (only if context is non-null), the shop's universal
     * receipt printers, and the cash box repository. The loading indicator appears only for
     * automatic opens, and nothing in this method hides it.
     */
    fun openCashBox(context: Context?, isAutoOpen: Boolean) {
        viewModelScope.launch {
            if (isAutoOpen) {
                ToastHelper.showLoading()
            }
            context?.let {
                CashboxBroadcaster.sendCashboxBroadcast(it)
            }
            val printerList = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository))
            PrinterHelper.openCashBoxes(printerList)
            cashBoxRepository.openCashBox(ShopUtil.getShopId2(shopRepository))
        }
    }


    /**
     * detailType picks a title and one of the operation summary's item lists. Any other type gives
     * null, so nothing changes and no dialog opens. For example, "discount" with items whose
     * counts are 2 and 0 shows only the first, titled with the shift-details label plus the
     * discount label in brackets.
     */
    fun showShiftDetail(shiftInfo: ShiftInfoItemModel, detailType: String) {
        val operationSummary = shiftInfo.operationSummary
        val shiftSpecialCaseItems = when (detailType) {
            "fee_exempt" -> {
                StringResUtils.getStringResource(R.string.shift_fee_exemptions) to operationSummary?.feeExemptionItems
            }

            "tax_exempt" -> {
                StringResUtils.getStringResource(R.string.shift_tax_exemptions) to operationSummary?.taxExemptionItems
            }

            "discount" -> {
                StringResUtils.getStringResource(R.string.new_fee_discount) to operationSummary?.discountItems
            }

            "voucher" -> {
                StringResUtils.getStringResource(R.string.shift_vouchers) to operationSummary?.voucherItems
            }

            else -> null
        }
        shiftSpecialCaseItems?.let {
            detailTitle.value =
                StringResUtils.getStringResource(R.string.shift_details) + "(" + shiftSpecialCaseItems.first + ")"
            // Items with a null count count as 0 and are filtered out.
            shiftSpecialCaseItems.second?.let { specialCaseItemModels ->
                detailItems.value = specialCaseItemModels
                    .filter { specialCaseItemModel -> (specialCaseItemModel.count
                        ?: 0) > 0 }
                    .map {
                        // A missing name becomes an empty string, and a missing amount is
                        // formatted as 0.
                        SalesDetailItem(
                            name = it.name ?: "",
                            quantity = it.count ?: 0,
                            amount = MoneyFormatter.formatMoney(it.amount ?: 0L)
                        )
                    }
            }
            showDetailDialog.value = true
        }
    }

    /**
     * Asks the repository with false, which differs from the true used by queryShiftList. Only the
     * first returned item is kept as the user's shift.
     */
    private fun queryMyShift() {
        viewModelScope.launch {
            loadMyShiftState.value = LoadState.Loading
            try {
                val shopId = ShopUtil.getShopId2(shopRepository)
                changeScheduleRepository.queryCurrentShift(shopId, false)
                    .onSuccess {
                        // Any status other than "activated", or a null response, is treated the
                        // same as having no shift.
                        if (it?.shiftFeatureStatus == "activated") {
                            it.items?.let { items ->
                                val shiftInfo = items.firstOrNull()
                                myShiftFlow.value = shiftInfo
                                if (shiftInfo != null) {
                                    loadMyShiftState.value = LoadState.Completed
                                } else {
                                    loadMyShiftState.value = LoadState.NoLoading
                                }
                            } ?: run {
                                myShiftFlow.value = null
                                loadMyShiftState.value = LoadState.NoLoading
                            }
                        } else {
                            myShiftFlow.value = null
                            loadMyShiftState.value = LoadState.NoLoading
                        }
                    }.onFailure {
                        myShiftFlow.value = null
                        loadMyShiftState.value = LoadState.Error
                    }
            } catch (e: Exception) {
                myShiftFlow.value = null
                loadMyShiftState.value = LoadState.Error
            }
        }
    }

    /**
     * Mirrors queryMyShift but keeps the whole list. An empty list gives NoLoading rather than
     * Completed.
     */
    private fun queryShiftList() {
        viewModelScope.launch {
            loadMyShiftState.value = LoadState.Loading
            try {
                val shopId = ShopUtil.getShopId2(shopRepository)
                changeScheduleRepository.queryCurrentShift(shopId, true)
                    .onSuccess {
                        if (it?.shiftFeatureStatus == "activated") {
                            val shiftList = it.items
                            if (shiftList != null) {
                                shiftListFlow.value = shiftList
                                val isSuccess = shiftList.isNotEmpty()
                                loadMyShiftState.value = if (isSuccess) LoadState.Completed else LoadState.NoLoading
                            } else {
                                shiftListFlow.value = emptyList()
                                loadMyShiftState.value = LoadState.NoLoading
                            }
                        } else {
                            shiftListFlow.value = emptyList()
                            loadMyShiftState.value = LoadState.NoLoading
                        }
                    }.onFailure {
                        shiftListFlow.value = emptyList()
                        loadMyShiftState.value = LoadState.Error
                    }
            } catch (e: Exception) {
                shiftListFlow.value = emptyList()
                loadMyShiftState.value = LoadState.Error
            }
        }
    }

    /**
     * Repeats the permission check on every call, so a change in permission switches between the
     * list view and the single-shift view on the next refresh.
     */
    internal fun refreshData() {
        viewModelScope.launch {
            checkPermission()
            if (showShiftListState.value) {
                queryShiftList()
            } else {
                queryMyShift()
            }
        }
    }

    /**
     * Stores the types as a JSON array under a fixed key, so ["a","b"] is saved as the string
     * ["a","b"]. Each call overwrites the previous choice.
     */
    fun savePrintTypeList(context: Context, printType: List<String>) {
        viewModelScope.launch {
            AppCache.saveString(context, "preference_key_new_print_shift_type", GsonUtils.toJson(printType))
        }
    }

    /**
     * The id is stored before the flag is raised, so the dialog reads the right shift when it
     * appears.
     */
    internal fun showEndShiftDialog(shiftId: Long) {
        shiftIdFlow.value = shiftId
        showEndShiftDialog.value = true
    }

    internal fun hideEndShiftDialog() {
        showEndShiftDialog.value = false

    }

    internal fun showShiftEndFailedDialog() {
        showShiftEndFailedDialogFlow.value = true

    }

    internal fun hideShiftEndFailedDialog() {
        showShiftEndFailedDialogFlow.value = false

    }

    internal fun showOptionDialog() {
        showOptionDialogFlow.value = true
    }

    internal fun hideOptionDialog() {
        showOptionDialogFlow.value = false
    }

    internal fun showEditDialog(shiftId: Long) {
        editShiftId.value = shiftId
        showEditDialog.value = true
    }

    internal fun hideEditDialog() {
        showEditDialog.value = false
    }

    private suspend fun checkPermission() {
        showShiftListState.value = UserPermissionUtil.checkPermission("view_ongoing_shifts")
    }

    /**
     * Both the success path and the already-ended path emit shiftId on ShiftEndEvents, so
     * listeners elsewhere learn that the shift is over.
     */
    fun endShift(endedTime: Long, currentTimestampMillis: Long, shiftId: String) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val endShiftResult = changeScheduleRepository.shiftEnd(endedTime, currentTimestampMillis, shiftId, shopId)
            if (endShiftResult.isSuccess) {
                ShiftEndEvents.flow().emit(shiftId)
                hideEndShiftDialog()
                showShiftEndFailedDialog()
            } else {
                val exception = endShiftResult.exceptionOrNull()
                // This exception is handled as the shift having already ended: the dialog closes,
                // a specific toast appears and the end event is still sent. Any other failure only
                // closes the dialog and shows a generic failure toast.
                if (exception is ChangeScheduleHadCurrentShiftException) {
                    hideEndShiftDialog()
                    ToastHelper.showFailureIcon(R.string.shift_end_has_ended)
                    showShiftEndFailedDialog()
                    ShiftEndEvents.flow().emit(shiftId)
                } else {
                    hideEndShiftDialog()
                    ToastHelper.showFailure()
                }
            }
        }
    }

    /**
     * Reads only the locally stored user. If there is no user, nickname keeps its previous value.
     */
    internal fun fetchUserInfo() {
        viewModelScope.launch {
            val userInfoFromLocal = userRepository.getUserInfoFromLocal()
            userInfoFromLocal?.user?.let { user ->
                nickname.value = user.nickname
            }
        }
    }

    /**
     * Takes effect only when this ViewModel is registered as an observer of a lifecycle. Each
     * resume then reloads the permission and the shift data.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        refreshData()
    }

    // The shift list's print-type dialog.
    private val printListDialogVisible = MutableStateFlow(false)
    /**
     * The showDetailDialog() and hideDetailDialog() functions below toggle this flow. They do not
     * touch the showDetailDialog Compose state that showShiftDetail sets.
     */
    internal val detailDialogVisibleFlow = printListDialogVisible.asStateFlow()

    fun showDetailDialog() {
        printListDialogVisible.value = true
    }

    fun hideDetailDialog() {
        printListDialogVisible.value = false
    }

    /** Keeps the chosen report sections for the next shift print and closes the dialog. */
    fun printShiftList(context: Context, printTypes: List<String>) {
        // savePrintTypeList only launches the save, so the dialog closes without waiting for the
        // write to finish.
        savePrintTypeList(context, printTypes)
        hideDetailDialog()
    }
}
