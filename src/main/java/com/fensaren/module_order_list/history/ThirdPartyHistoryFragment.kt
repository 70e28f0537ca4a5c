/*
 * Shows the third-party order history page in Compose and keeps its order detail in step with the
 * list. The list view model and the activity-shared order record view model feed the page. When
 * the view is ready or refreshed, the detail view model is set up first and then the list. A
 * shared history event bus can ask for the selected row's detail to be reloaded; the row is found
 * by reading the detail view model's selected index and looking it up in the list's paging items.
 */
package com.fensaren.module_order_list.history

import androidx.compose.runtime.Composable
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order.OrderRecordViewModelV2
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel
import app.ui.orderhistory.ThirdPartyHistoryPage
import dagger.hilt.android.AndroidEntryPoint
import event.history.HistoryEventBus
import kotlinx.coroutines.launch

/**
 *
 * 第三方订单
 * */
@AndroidEntryPoint
@Route(path = "/module_order_list/third_party_order_history")
class ThirdPartyHistoryFragment : Hilt_ThirdPartyHistoryFragment() {

    // 接单详情
    private val orderRecordViewModel: OrderRecordViewModelV2 by activityViewModels()

    // 列表
    private val thirdPartyViewModel: ThirdPartyHistoryViewModel by viewModels()

    // 订单详情
    private val deliveryDetailViewModel: DeliveryOrderDetailViewModel by viewModels()

    @Composable
    override fun SetContent() {
        // The detail view model is not passed to the page; this fragment only uses it in event
        // handling and setup.
        ThirdPartyHistoryPage(
            pageViewModel = thirdPartyViewModel,
            orderViewModel = orderRecordViewModel
        )
    }

    override fun collectEvent() {
        super.collectEvent()
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view's lifecycleScope, so collection stops when the view is
            // destroyed. Only the refresh-select-detail event is handled.
            HistoryEventBus.eventFlow.collect { event ->
                if (event?.event == "event_refresh_history_list_select_detail") {
                    // Skips the event when no paging items exist yet.
                    val pagingItems = thirdPartyViewModel.pagingItems?:return@collect
                    val selectIndex = deliveryDetailViewModel.detailIndexState.value
                    // A negative index means no row is selected, so there is nothing to reload.
                    if (selectIndex < 0) return@collect
                    val selectItem = pagingItems[selectIndex]?:return@collect
                    // A null entry at that index also skips the reload.
                    deliveryDetailViewModel.loadOrderDetail(selectItem.order_id)
                }
            }
        }
    }

    override fun onViewReady() {
        super.onViewReady()
        // Detail data is set up before the list page.
        deliveryDetailViewModel.initPageData(false)
        thirdPartyViewModel.initPage(false)
    }

    override fun onRefresh() {
        super.onRefresh()
        // Refresh passes an extra true to the detail setup, then refreshes the list.
        deliveryDetailViewModel.initPageData(false, true)
        thirdPartyViewModel.refresh()
    }
}
