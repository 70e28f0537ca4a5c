/*
 * Shows the tables page inside the home screen and keeps it current as order, global, socket and
 * service events arrive. onViewReady starts loading in both view models. SetContent picks a
 * loading, content or error view from tableViewModel.loadState. Inside the content,
 * searchOrderState and isTableLayoutShown decide which body fills the Scaffold and whether the
 * group bar and bottom bar appear. collectEvent subscribes to the event flows and turns most of
 * them into tableViewModel.reloadTables calls.
 */
package com.fensaren.module_table.ui.tableList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.ext.collectWithLifecycle
import com.fensaren.module_common.ext.pageStyle
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_table.new_table.ui.NewTablePageContentView
import com.fensaren.module_table.new_table.ui.NewTablePageGroupContentView
import com.fensaren.module_table.new_table.ui.NewTablePageGroupView
import com.fensaren.module_table.new_table.ui.TableBottomBar
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel
import kotlinx.coroutines.launch
import navigation.PageEvents
import dagger.hilt.android.AndroidEntryPoint
import errorpage.ErrorView
import app.events3.OrderEvents
import app.events3.OrderListEvents
import globalevent.GlobalEvents
import serviceevent.ServiceEvents
import app.shift.ShopSettingsStore
import socket.SocketEvents
import tablelayout.TableLayoutPage
import theme.AppColors

@AndroidEntryPoint
@Route(path = "/module_table/table_page")
class TableFragment : Hilt_TableFragment() {
    /**
     * Obtained through viewModels, so it is scoped to this fragment and outlives recompositions
     * and configuration changes; the composables below receive this same instance.
     */
    private val tableViewModel by viewModels<TableViewModel>()

    private val fenveTixViewModel by viewModels<FenveTixViewModel>()

    /** The view models as the fragment's collector classes read them (TableScreenCalls.kt). */
    internal val tableViewModelRef: TableViewModel get() = tableViewModel
    internal val fenveTixViewModelRef: FenveTixViewModel get() = fenveTixViewModel

    /**
     * Starts both loads each time the view is ready. SetContent reads tableViewModel.loadState to
     * decide what to show in the meantime.
     */
    override fun onViewReady() {
        tableViewModel.reloadTables()
        fenveTixViewModel.refresh()
    }

    @Composable
    override fun SetContent() {
        // Any load state other than Loading or Completed falls through to ErrorView.
        when (tableViewModel.loadState.value) {
            LoadState.Loading -> {
                LoadingView()
            }

            LoadState.Completed -> {
                Column(
                    modifier = Modifier.fillMaxSize().pageStyle()
                ) {
                    Scaffold(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppColors.background),
                        topBar = {
                            Column {
                                // Embedded in the home page: the back arrow takes the home content
                                // back to the order centre.
                                HomeNavigationView(stringResource(R.string.home_tables), false, false, false) {
                                    // Launched in lifecycleScope because the click lambda cannot
                                    // call a suspend function directly; the launch is cancelled if
                                    // the fragment's lifecycle is destroyed.
                                    lifecycleScope.launch { PageEvents.sendChangeHomePageEvent() }
                                }
                                // The group tabs are hidden in search mode, because the search
                                // body replaces the grouped table list.
                                if (!tableViewModel.searchOrderState.value) {
                                    NewTablePageGroupView(tableViewModel)
                                }
                            }
                        },
                        bottomBar = {
                            // The bottom bar is only offered when the shop setting allows it and the layout view is hidden
                            if (ShopSettingsStore.isAvailable() && !tableViewModel.isTableLayoutShown) {
                                TableBottomBar(tableViewModel)
                            }
                        },
                        content = {
                            if (tableViewModel.searchOrderState.value) {
                                NewTablePageGroupContentView(tableViewModel, it)
                            } else if (tableViewModel.isTableLayoutShown) {
                                TableLayoutPage(tableViewModel)
                            } else {
                                NewTablePageContentView(
                                    paddingValues = it,
                                    tableViewModel = tableViewModel
                                )
                            }
                        }
                    )
                }
                // Emitted as a sibling after the page Column and only in the Completed state, so
                // it is absent while loading or on error.
                TableLayerView(tableViewModel)
            }

            else -> {
                ErrorView()
            }
        }
    }

    /**
     * Collectors given this follow the fragment's lifecycle, and those given viewLifecycleOwner
     * follow the view's lifecycle. Most events only trigger a full reloadTables, so a burst of
     * socket messages causes one reload per message.
     */
    override fun collectEvent() {
        OrderEvents.eventFlow.collectWithLifecycle(this) {
            // Only this event name is handled; any other OrderEvents entry, or a null one, is
            // ignored.
            if (it?.event == "event_current_order_checkout_success") {
                tableViewModel.onCheckoutSuccess()
            }
        }
        GlobalEvents.eventFlow.collectWithLifecycle(viewLifecycleOwner) {
            tableViewModel.reloadTables()
        }
        OrderListEvents.eventFlow.collectWithLifecycle(viewLifecycleOwner) {
            tableViewModel.reloadTables()
        }
        tableViewModel.eventFlow.collectWithLifecycle(this) {
        }
        SocketEvents.refreshFlow.collectWithLifecycle(this) {
            tableViewModel.reloadTables()
        }
        SocketEvents.updateFlow.collectWithLifecycle(viewLifecycleOwner) {
            tableViewModel.reloadTables()
        }
        SocketEvents.syncFlow.collectWithLifecycle(viewLifecycleOwner) {
            tableViewModel.reloadTables()
        }
        SocketEvents.customDataFlow.collectWithLifecycle(viewLifecycleOwner) {
            tableViewModel.reloadTables()
        }
        SocketEvents.noticeFlow.collectWithLifecycle(this) {
            tableViewModel.reloadTables()
        }
        SocketEvents.statusFlow.collectWithLifecycle(this) {
            tableViewModel.reloadTables()
        }
        // Service events refresh only fenveTixViewModel and leave the tables untouched.
        ServiceEvents.eventFlow.collectWithLifecycle(this) {
            fenveTixViewModel.refresh()
        }
    }
}
