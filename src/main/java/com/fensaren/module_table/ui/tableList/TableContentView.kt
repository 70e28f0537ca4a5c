/*
 * Shows the table screen for the view model's load state: a loading view, an error view, or, once
 * loaded, a full-screen Scaffold. The Scaffold's top bar, bottom bar and body change with
 * move-table or table-selection mode, the order-search flag and whether the table layout is shown.
 * Reading these state values during composition makes the screen recompose when they change.
 */
package com.fensaren.module_table.ui.tableList

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.datacache.OrderTypeLabels
import app.navigation.bar.HomeNavigationView
import app.shift.ShopSettingsStore
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_table.R
import com.fensaren.module_table.new_table.ui.NewTableBottomBar
import com.fensaren.module_table.new_table.ui.NewTableContent
import com.fensaren.module_table.new_table.ui.NewTablePageContentView
import com.fensaren.module_table.new_table.ui.NewTablePageGroupView
import com.fensaren.module_table.view_model.TableViewModel
import theme.AppColors
import tablelayout.TableLayoutPage
import status.ErrorView
import progress.ProgressIndicator

@Composable
fun TableContentView(viewModel: TableViewModel, activity: Activity) {
    // Any load state other than Loading or Completed falls through to ErrorView.
    when (viewModel.loadState.value) {
        LoadState.Loading -> {
            LoadingView()
        }
        LoadState.Completed -> {
            // The click modifier here has an empty handler, so a tap on the column does nothing.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clickableNoIndication {},
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Scaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppColors.background),
                    topBar = {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Move-table and table-selection modes both swap the title for the
                            // choose-table string and hide the navigation icon, order search and
                            // pager indicators. In any other mode the title is the order-type
                            // label, and a null orderType is passed as an empty string.
                            HomeNavigationView(
                                pageTitle =  if (viewModel.isMoveTableMode || viewModel.isTableSelectionMode) stringResource(
                                    R.string.choose_table) else OrderTypeLabels.orderTypeLabel(viewModel.orderType ?: ""),
                                showNavigationIcon = !viewModel.isMoveTableMode && !viewModel.isTableSelectionMode,
                                showOrderSearch = !viewModel.isMoveTableMode && !viewModel.isTableSelectionMode,
                                showPagerIndicators = !viewModel.isMoveTableMode && !viewModel.isTableSelectionMode,
                                onClickBack = { activity.finish() }
                            )
                            // The page group tabs are hidden while order search is active.
                            if (!viewModel.searchOrderState.value) {
                                NewTablePageGroupView(
                                    viewModel = viewModel
                                )
                            }
                        }
                    },
                    bottomBar = {
                        if (ShopSettingsStore.instance.isAvailable && !viewModel.isTableLayoutShown && !viewModel.searchOrderState.value) {
                            // The bottom bar appears only when shop settings are available, the
                            // table layout is hidden and search is off.
                            NewTableBottomBar(viewModel)
                        }
                    },
                    content = { innerPadding ->
                        if (viewModel.searchOrderState.value) {
                            // Search takes priority over the layout flag: while searching, the
                            // search content replaces both the layout page and the table list.
                            NewTableContent(viewModel, innerPadding)
                        } else {
                            if (viewModel.isTableLayoutShown)
                                // Unlike the other two bodies, the layout page is not given the
                                // Scaffold's innerPadding.
                                TableLayoutPage(viewModel = viewModel)
                            else
                                NewTablePageContentView(viewModel = viewModel, innerPadding = innerPadding)
                        }
                    }
                )
            }
            // These two are emitted after the Column as its siblings in the caller's layout, and
            // they appear only in the Completed state.
            TableLayerView(viewModel)
            ProgressIndicator()
        }
        else -> {
            ErrorView()
        }
    }
}
