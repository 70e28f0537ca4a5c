package com.fensaren.module_home.change_schedule.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.shop.repository.ShopRepository
import kotlinx.coroutines.flow.MutableSharedFlow

/*
 * Calls of ShiftViewModel under the names it makes them, carried out by the real members.
 */

/** Starts a shift with the counted cash as soon as it is created; onDone runs once it started. */
class StartChangeScheduleCoroutine(
    startCashAmount: Long?,
    viewModel: ShiftViewModel,
    onDone: () -> Unit,
) {
    init {
        viewModel.startChangeSchedule(startCashAmount, onDone)
    }
}

/** The terminal's check mark in the batch dialog (isCheck). */
var ThirdPartyTerminalItemModel.check: MutableState<Boolean>
    get() = isCheck
    set(value) {
        isCheck = value
    }

/** The flow itself, for callers that read it as eventFlow(). */
operator fun <T> MutableSharedFlow<T>.invoke(): MutableSharedFlow<T> = this

/** Settles the terminals [deviceIds] of [payChannel] through the server. */
suspend fun ChangeScheduleRepository.transactionSettle(
    shopId: String,
    deviceIds: Array<String>,
    isCompelSettled: Boolean,
    payChannel: String,
) = updateServerTransactionSettle(shopId, deviceIds, isCompelSettled, payChannel)

/** Reports terminal batch results ([settleList]) to the server. */
suspend fun ChangeScheduleRepository.updateTransactionSettleForSale(shopId: String, settleList: List<TransactionSettleUpdateModel>) =
    updateTransactionSettleForSale(shopId = shopId, items = settleList)

/**
 * The shop's terminals of the platform [orgName], fetched fresh; without isIncludeVirtualTerminal the
 * virtual ones (no IP address to reach) are left out.
 */
suspend fun ShopRepository.getThirdPartyTerminalList(shopId: String, orgName: String, isIncludeVirtualTerminal: Boolean) =
    getThirdPartyTerminalList(shopId = shopId, platform = orgName, useCache = false)
        ?.filter { isIncludeVirtualTerminal || !it.ip.isNullOrBlank() }

/** A stored string; without a context the application's is used. */
suspend fun AppCache.getString(context: Context?, key: String, default: String): String =
    getString(context ?: Utils.getApp(), key, default)
