/*
 * Supplies the order record page's state: tab keys chosen from two user permissions, the selected
 * page index, and a teleport manager held in Compose state. The page must call initPage to fill
 * the tabs. Registering this object as a lifecycle observer in the activity triggers onCreate,
 * which starts watching failed print jobs for the user's shop and keeps the printer status in step
 * with that list.
 */
package com.fensaren.module_order

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import kotlinx.coroutines.launch
import app.common.util.UserPermissionUtil
import app.printer.status.PrintStatusWorkListRepository
import teleport.TeleportManager
import javax.inject.Inject

class OrderRecordViewModelV2 @Inject constructor(
    val shopRepository: ShopRepository,
    val deliverySettingRepository: DeliverySettingRepository,
    private val userRepository: UserRepository,
    private val printRepository: PrinterRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Tab keys in display order; positions here match pageIndex and the pager pages.
     */
    val tabs = mutableStateListOf<String>()

    val pageIndex: MutableState<Int> = mutableStateOf(0)

    val state = mutableStateOf(TeleportManager())

    fun initPage() {
        viewModelScope.launch {
            setTabsByPermission()
        }
    }

    // Adds a tab for each order type the user is allowed to view.
    private suspend fun setTabsByPermission() {
        val hasStoreOrderPermission = UserPermissionUtil.checkPermission("view_recent_order")
        val hasThirdPartyOrderPermission = UserPermissionUtil.checkPermission("view_online_order")
        // Clearing first makes repeated initPage calls rebuild the list instead of adding
        // duplicates; with both permissions the order is in-store then third-party, and with
        // neither the list stays empty.
        tabs.clear()
        if (hasStoreOrderPermission) tabs.add("in_store_orders")
        if (hasThirdPartyOrderPermission) tabs.add("third_party_orders")
    }
    fun subscribePrintWork(lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch {
            try {
                val printWorkDao = printRepository.getPrinterWorkDao()
                val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""

                val listFlowLiveData = printWorkDao.observeFailedByShop(shopId)

                // Observing with the owner ties LiveData delivery to that lifecycle, so updates
                // stop once it is destroyed.
                listFlowLiveData.observe(lifecycleOwner) { newList ->
                    if (newList.isNotEmpty()) {
                        // A non-empty failure list goes to the status repository, and an empty one
                        // clears the shared printer pairs.
                        printerStatusRepository.updateOldestPendingPrinter(newList)
                    } else {
                        PrinterStatusManager.instance().printerInfoPairs.clear()
                    }
                }
            } catch (e: Exception) {
                // Subscription is best-effort; a failure is logged only.
                Log.e("OrderRecordViewModelV2", "subscribePrintWork failed", e)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        subscribePrintWork(owner)
    }
}
