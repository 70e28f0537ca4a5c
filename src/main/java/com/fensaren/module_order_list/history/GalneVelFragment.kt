/*
 * Hosts the in-store order history screen, rendering its Compose page from the in-store list view
 * model and the activity-shared order record view model. When the view is ready it resets bill and
 * calculator state, clears the detail selection and reloads the detail panes and filters. Event
 * streams go to separate collector classes, which reach back through the companion accessors to
 * rerun the list search or reload the selected detail; websocket flows follow the fragment
 * lifecycle, while the order list and history buses follow the view lifecycle.
 */
package com.fensaren.module_order_list.history

import androidx.compose.runtime.Composable
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order.OrderRecordViewModelV2
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.galnevel.page.GalneVelPage
import app.orderlist.events.OrderListEventBus
import app.websocket.AppWebSocketManager
import event.history.HistoryEventBus
import kotlinx.coroutines.launch

@AndroidEntryPoint
@Route(path = "/module_order_list/in_store_order_history")
class GalneVelFragment : Hilt_GalneVelFragment() {
    /**
     * Taken from the activity, so it is shared with other fragments of the same activity; the
     * other view models live only as long as this fragment.
     */
    private val orderRecordViewModel: OrderRecordViewModelV2 by activityViewModels()
    private val galneVelViewModel: GalneVelViewModel by viewModels()
    private val orderOperationViewModel: OrderOperationViewModel by viewModels()
    private val orderDetailViewModel: OrderDetailViewModel by viewModels()
    private val deliveryOrderDetailViewModel: DeliveryOrderDetailViewModel by viewModels()
    private val billViewModel: BillViewModel by viewModels()
    private val calculatorViewModel: CalculatorViewModel by viewModels()

    override fun onRefresh() {
        super.onRefresh()
        orderDetailViewModel.initPageData(true)
        deliveryOrderDetailViewModel.initPageData(true, true)
        galneVelViewModel.onSearchChanged()
    }

    override fun collectGlobalEvent() {
        super.collectGlobalEvent()

        ///////////////////////////////////////////////////////////////////////////
        // 监听全局事件
        ///////////////////////////////////////////////////////////////////////////
        val selfDeliveryFlow = AppWebSocketManager.selfDeliveryFlow
        // Launched in the fragment's own lifecycle scope, so these websocket collectors keep
        // running until the fragment itself is destroyed, not just its view.
        lifecycleScope.launch {
            selfDeliveryFlow.collect(GlobalEventFlowCollector(this@GalneVelFragment))
        }
        val selfPickupFlow = AppWebSocketManager.selfPickupFlow
        lifecycleScope.launch {
            selfPickupFlow.collect(GlobalStringFlowCollector(this@GalneVelFragment))
        }
    }

    @Composable
    override fun SetContent() {
        GalneVelPage(
            galneVelViewModel = galneVelViewModel,
            viewModel = orderRecordViewModel
        )
    }

    override fun onViewReady() {
        super.onViewReady()

        billViewModel.resetBill()
        calculatorViewModel.initInputEnabled()
        // Applied after the input state is initialised, so the calculator ends up disabled on this
        // page.
        calculatorViewModel.setInputEnabled(false)

        // -1 marks that no row is selected; the history event collector reloads the detail only
        // for an index of 0 or more.
        orderDetailViewModel.detailIndexState.value = -1
        orderDetailViewModel.refreshDetail()
        orderDetailViewModel.refundPermission
        // The detail pane's settings (the e-invoice button's among them), as each later refresh reloads them.
        orderDetailViewModel.initPageData()

        deliveryOrderDetailViewModel.reloadOrder(true)

        galneVelViewModel.resetFilter()
    }

    override fun collectEvent() {
        super.collectEvent()

        ///////////////////////////////////////////////////////////////////////////
        // 监听事件
        ///////////////////////////////////////////////////////////////////////////
        val events = OrderListEventBus.events
        // These collectors use the view lifecycle scope, so they stop when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            events.collect(EventFlowCollector(this@GalneVelFragment))
        }
        orderOperationViewModel.collectEvents(orderDetailViewModel, requireActivity())
        viewLifecycleOwner.lifecycleScope.launch {
            HistoryEventBus.eventFlow.collect(EventCollector(this@GalneVelFragment))
        }
    }

    /**
     * Lets the collector classes in this module reach the private view models, so each collector
     * works on the same instances this fragment uses.
     */
    internal companion object {
        fun inStoreViewModelOf(fragment: GalneVelFragment) = fragment.galneVelViewModel
        fun orderDetailViewModelOf(fragment: GalneVelFragment) = fragment.orderDetailViewModel
        fun deliveryViewModelOf(fragment: GalneVelFragment) = fragment.deliveryOrderDetailViewModel
    }
}
