/*
 * Loads the tip rows still to be entered for a shift's time window and groups them per staff
 * member into Compose state. A dialog owned by BillViewModel then sets the tip amount and payment
 * method for one row, or for every eligible row of one staff member. Finally every edited row is
 * sent to the repository. initEnterTips fills the table headers and starts the query.
 * showEnterTipsDialog records batchMode, staffIndex, itemIndex and paymentMethod, which the
 * confirm callback reads later, so it must run before any confirm. saveEnterTips picks rows by
 * their is_already_edited flag.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view_model

import com.fensaren.data.change_schedule.repository.updateEnterTips
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.EnterTipsItemModel
import com.fensaren.data.change_schedule.model.StaffEnterTipsModel
import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.order.model.detail_v2.getTipsPaymentMethodName
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShiftTipsListViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {
    /**
     * True while the open dialog applies one amount to all eligible rows of
     * staffTipsList[staffIndex] rather than to a single row.
     */
    var batchMode: Boolean = false
    /**
     * Index into staffTipsList, not into the raw staff list from the server, because staff without
     * items are skipped when the list is built.
     */
    var staffIndex: Int = 0
    var itemIndex: Int = 0
    var loadState = mutableStateOf<LoadState>(LoadState.Loading)
        private set
    /**
     * A plain list rather than snapshot state, so changes to it do not trigger recomposition on
     * their own; initEnterTips refills it before each query.
     */
    var headers = mutableListOf<String>()
        private set
    /**
     * Holds the last successful server result; it is cleared at the start of each query.
     */
    private val unEnterTips = mutableStateOf<UnEnterTipsModel?>(null)
    val staffTipsList = mutableStateListOf<StaffEnterTipsModel>()
    var paymentMethod = mutableStateOf("")
        private set
    /**
     * Stays null in batch mode; in single mode it is the row the dialog was opened for.
     */
    val selectedTipsItem by lazy { mutableStateOf<EnterTipsItemModel?>(null) }
    /**
     * Keeps the running query so that a new query cancels the old one instead of both appending
     * rows to staffTipsList.
     */
    private var queryJob: Job? = null

    /**
     * The JvmName avoids a JVM signature clash with the getter of the currentEnterTipsItem
     * property. Both index lookups throw if staffIndex or itemIndex is out of range; the nullable
     * return type does not guard against that.
     */
    @JvmName("getCurrentEnterTipsItemFn")
    fun getCurrentEnterTipsItem(): EnterTipsItemModel? {
        return staffTipsList[staffIndex].enterTipsList[itemIndex]
    }

    /**
     * Returns how many leading rows to show: the index of the first row with enter_status true, or
     * all rows when none is true or isShowMore is set. For statuses [false, false, true, false] it
     * returns 2 collapsed and 4 expanded; an empty list gives 0.
     */
    private fun findVisibleCount(isShowMore: Boolean, enterTipsList: List<EnterTipsItemModel>): Int {
        val index = enterTipsList.indexOfFirst { it.item.enter_status == true }.let {
            if (it < 0) {
                enterTipsList.size
            } else {
                it
            }
        }
        if (isShowMore) {
            return enterTipsList.size
        }
        return index
    }

    /**
     * Unregisters the confirm callback, hides the dialog and resets the dialog fields to their
     * defaults; selectedTipsItem keeps its last value.
     */
    fun dismissEnterTipsDialog(billViewModel: BillViewModel) {
        viewModelScope.launch {
            billViewModel.setOnEnterTipsConfirm(null)
            billViewModel.setShowEnterTipsDialog(false)
            batchMode = false
            staffIndex = 0
            itemIndex = 0
            paymentMethod.value = ""
        }
    }

    fun initEnterTips(startTime: Long, endTime: Long) {
        viewModelScope.launch {
            headers.clear()
            headers.addAll(
                listOf(
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.bill_number_bill_no),
                    StringUtils.getString(R.string.order_status),
                    StringUtils.getString(R.string.end_checkout_amount) + "(${MoneyFormatter.getCurrencySign()})",
                    StringUtils.getString(R.string.end_tips_amount) + "(${MoneyFormatter.getCurrencySign()})",
                    StringUtils.getString(R.string.end_check_out)
                )
            )
            // The headers are filled before the query starts so the table header is ready while
            // loadState is Loading.
            queryUnEnterTipsList(startTime, endTime)
        }
    }

    private fun queryUnEnterTipsList(startTime: Long, endTime: Long) {
        queryJob?.cancel()
        queryJob = viewModelScope.launch{
            // The state is reset first so the UI shows loading rather than rows from a previous
            // time window.
            loadState.value = LoadState.Loading
            unEnterTips.value = null
            staffTipsList.clear()
            val shopId = ShopUtil.getShopId2(shopRepository)
            changeScheduleRepository.queryUnEnterTipsList(shopId, startTime, endTime)
                .onSuccess { unEnterTipsModel ->
                    loadState.value = LoadState.Completed
                    // loadState becomes Completed even when the result is null, which leaves an
                    // empty list.
                    if (unEnterTipsModel != null) {
                        unEnterTips.value = unEnterTipsModel
                        unEnterTips.value?.staffs?.forEach {staff ->

                            val items = staff.items
                            // Staff with null or empty items are dropped, so a position in
                            // staffTipsList can differ from the same staff member's position in
                            // unEnterTips.staffs.
                            if (!items.isNullOrEmpty()) {
                                    val enterTipsItemList = items.map {
                                        // -1 marks a row with no tip yet; such rows get an empty
                                        // tips_show, while others show "formatted amount / payment
                                        // method name".
                                        val amount = it.tips?.amount ?: -1L
                                        EnterTipsItemModel(
                                            item = it,
                                            amount = amount,
                                            percent = 0.0,
                                            checkout_record_id = it.checkout_record_id ?: "",
                                            payment_method = it.tips?.payment_method ?: "",
                                            tips_show = mutableStateOf(if (amount > -1L) "${
                                                MoneyFormatter.formatNumber(
                                                    amount
                                                )
                                            } / ${
                                                getTipsPaymentMethodName(
                                                    it.tips?.payment_method
                                                )
                                            }" else "")
                                        )
                                    }.toMutableList()
                                    // Each staff group starts collapsed at the count from
                                    // findVisibleCount; showMoreStaff expands it later.
                                    val staffEnterTips = StaffEnterTipsModel(
                                        staff_name = staff.staff_name ?: "-",
                                        enterTipsList = enterTipsItemList,
                                        showEnterTipsListIndex = mutableStateOf(
                                            findVisibleCount(
                                                isShowMore = false,
                                                enterTipsList = enterTipsItemList
                                            )
                                        )
                                    )
                                    staffTipsList.add(staffEnterTips)
                                }
                        }
                    }
                }
                .onFailure {
                    // On failure the list stays empty because it was cleared before the request.
                    loadState.value = LoadState.Completed
                }
        }
    }

    /**
     * Flattens all staff groups, keeps only rows touched by setupEnterTips, and returns without a
     * request when none were edited.
     */
    fun saveEnterTips(shiftViewModel: ShiftViewModel) {
        viewModelScope.launch {
            val enterTipsListAll = mutableListOf<EnterTipsItemModel>()
            for (staffTipItem in staffTipsList) {
                enterTipsListAll.addAll(staffTipItem.enterTipsList)
            }

            // check edited data
            val tipsEnterList = mutableListOf<EnterTipsItemModel>()
            for (item in enterTipsListAll) {
                if (item.is_already_edited) {
                    tipsEnterList.add(item)
                }
            }

            if (tipsEnterList.isEmpty()) {
                return@launch
            }

            val itemsList = mutableListOf<Map<String, Any>>()
            for (item in tipsEnterList) {
                itemsList.add(hashMapOf(
                    "amount" to  item.amount,
                    "checkout_record_id" to  item.checkout_record_id,
                    "payment_method" to (item.payment_method ?: "cash") ,
                    "external_payment_id" to  (item.item.transactionId ?: "")
                ))
            }
            val shopId = ShopUtil.getShopId2(shopRepository)
            // On success a toast is shown, the shift detail is reloaded through ShiftViewModel and
            // the PIN requirement is cleared. The is_already_edited flags are not reset here.
            changeScheduleRepository.updateEnterTips(shopId, itemsList)
                .onSuccess {
                    val success = it
                    success.let {
                        ToastHelper.showSuccess()
                        shiftViewModel.queryShiftDetail()

                        shiftViewModel.setPinRequired(false)
                    }
                }
                .onFailure {
                    ToastHelper.showFailure()
                }
        }
    }

    /**
     * Reads batchMode, staffIndex, itemIndex and paymentMethod, so it must run before
     * dismissEnterTipsDialog resets them.
     */
    private fun setupEnterTips(amount: Long) {
        viewModelScope.launch {
            if (batchMode) {
                val enterTipsItemList =  staffTipsList[staffIndex].enterTipsList
                val validItemEnterList = mutableListOf<EnterTipsItemModel>()
                for (item in enterTipsItemList) {
                    // enter_status must be exactly false; a null status excludes the row.
                    val enterStatus = item.item.enter_status == false
                    val canModify = item.item.can_modify == true
                    // Elvis binds tighter than &&, so a null third-party list counts as empty, and
                    // the row itself must also not be settled.
                    val noHasThirdPaymentList = item.item.third_party_payment_list?.isEmpty() ?: true &&
                            item.item.is_settled != true
                    val noHasTipsItem = item.item.tips?.is_settled != true

                    if (enterStatus && canModify && noHasThirdPaymentList && noHasTipsItem) {
                        validItemEnterList.add(item)
                    }
                }

                for (item in validItemEnterList) {
                    item.amount = amount
                    // percent is the tip divided by the row amount, with 1 used when the row
                    // amount is null. For example, a tip of 500 on a row amount of 2000 gives
                    // 0.25.
                    item.percent = item.amount.toDouble() / (item.item.amount ?: 1L)
                    item.tips_show.value = "${MoneyFormatter.formatNumber(item.amount)} / ${getTipsPaymentMethodName(paymentMethod.value)}"
                    item.payment_method = paymentMethod.value
                    item.is_already_edited = true
                }
            } else {
                // Single mode edits only the row at itemIndex and skips the eligibility checks
                // used in batch mode.
                val ePosItem = staffTipsList[staffIndex].enterTipsList
                val selectedItem = ePosItem[itemIndex]
                selectedItem.amount = amount
                selectedItem.percent = selectedItem.amount.toDouble() / (selectedItem.item.amount ?: 1L)
                selectedItem.tips_show.value = "${MoneyFormatter.formatNumber(selectedItem.amount)} / ${getTipsPaymentMethodName(paymentMethod.value)}"
                selectedItem.payment_method = paymentMethod.value
                selectedItem.is_already_edited = true
            }
        }
    }

    /**
     * Configures the shared dialog. Batch mode defaults to cash. Single mode takes the row's saved
     * tip payment method, else the first third-party payment entry, else cash. If index is beyond
     * the staff's rows, paymentMethod and selectedTipsItem keep their earlier values.
     */
    fun showEnterTipsDialog(
        isBatchEnter: Boolean,
        position: Int,
        index: Int,
        billViewModel: BillViewModel
    ) {
        viewModelScope.launch {
            // config enter tips dialog
            batchMode = isBatchEnter
            staffIndex = position
            itemIndex = index

            if (isBatchEnter) {
                paymentMethod.value = "cash"
                selectedTipsItem.value = null
            } else {
                val staffTipItem = staffTipsList[staffIndex]
                if (staffTipItem.enterTipsList.size > itemIndex) {
                    val  enterTipList = staffTipItem.enterTipsList[itemIndex]
                    paymentMethod.value = if (enterTipList.item.tips?.payment_method.isNullOrBlank()) {
                        enterTipList.item.third_party_payment_list?.getOrNull(0) ?: "cash"
                    } else {
                        enterTipList.item.tips?.payment_method ?: "cash"
                    }


                    selectedTipsItem.value = enterTipList
                }
            }

            // The callback applies the amount before dismissing, because dismissEnterTipsDialog
            // resets the fields that setupEnterTips reads.
            billViewModel.setOnEnterTipsConfirm {amount ->
                setupEnterTips(amount)
                dismissEnterTipsDialog(billViewModel)
            }
            // show dialog
            billViewModel.setShowEnterTipsDialog(true)
        }
    }

    /**
     * Expands a staff group by setting its visible count to all of its rows.
     */
    fun showMoreStaff(position: Int) {
        viewModelScope.launch {
            // show all tips items of this staff
            val consideTipsIndex =  staffTipsList[position].showEnterTipsListIndex
            consideTipsIndex.value = findVisibleCount(true, staffTipsList[position].enterTipsList)
        }
    }

    /** The row being entered. */
    val currentEnterTipsItem: EnterTipsItemModel
        get() = staffTipsList[staffIndex].enterTipsList[itemIndex]

    /** Whether the dialog enters one amount for all of a staff member's rows. */
    val isBatchMode: Boolean
        get() = batchMode
}
