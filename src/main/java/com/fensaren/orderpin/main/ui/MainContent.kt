/*
 * Builds the main screen in Compose on top of MainActivity's view models. A Box holds a Row with
 * the optional workbench panel and the embedded fragment container, and layers over it the
 * workbench open icon, the shop selector, ExpiredTipDialog, the logout warning and the PIN lock.
 * mainViewModel.currentPage picks the fragment: a LaunchedEffect keyed on it calls showFragment
 * each time it changes. loginViewModel.pinSwitchEnabled controls whether the lock dialog shows,
 * and a SideEffect copies it into MainLockState.showing. The shop selector stores the tapped index
 * in the selector before it calls changeShop.
 */
package com.fensaren.orderpin.main.ui

import android.view.LayoutInflater
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.ui.view.LogoutWarningDialog
import com.fensaren.module_login.ui.view.PinCodeLockScreenDialog
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.MainLockState
import com.fensaren.orderpin.main.model.V2WorkBenchMenuListItemModel
import com.fensaren.orderpin.main.ui.view.ExpiredTipDialog
import com.fensaren.orderpin.main.ui.view.WorkBenchBottomAreaView
import com.fensaren.orderpin.main.view_model.expanded
import com.fensaren.orderpin.main.view_model.hour
import com.fensaren.orderpin.main.view_model.timezones
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppTypography

/**
 * The main screen: the left workbench (its header opens and closes it; each entry opens its
 * area), the page host (R.id.fl_frag) showing the current page (home, web page, cash drawer or hardware,
 * MainViewModel.showFragment), the shop selector of the workbench, the expiry reminder and the
 * PIN lock over everything.
 */
@Composable
fun MainActivity.MainContent() {
    // viewModel() fetches the instance from the composition's ViewModelStoreOwner, so
    // recomposition reuses it rather than creating a new one.
    val loginViewModel: LoginViewModel = viewModel()
    // collectAsState recomposes on each new page value, which restarts the LaunchedEffect keyed on
    // currentPage below.
    val currentPage by mainViewModel.currentPage.collectAsState()

    // Keyed on Unit, so this runs once each time the content enters composition and not on
    // recomposition; an empty pageName leaves the view model's current page as it is.
    LaunchedEffect(Unit) {
        if (pageName.isNotEmpty()) {
            mainViewModel.changePage(pageName)
        }
        // PIN login: after an automatic re-login the screen is locked until a PIN is entered.
        loginViewModel.initQuicklySwitchMode {
            // The lock turns on only when initQuicklySwitchMode invokes this callback.
            loginViewModel.setPinSwitchEnabled(true)
        }
    }
    // A "lock screen" request (EventBusHolder.lockScreen) shows the PIN lock as well.
    LaunchedEffect(Unit) {
        // collect does not return while the flow is active, so it has its own effect and never
        // delays the setup above. Only this exact event string turns the lock on, and nothing here
        // turns it off.
        app.event.EventBusHolder.eventFlow.collect { event ->
            if (event.event == "quickly_switch_pin_login_event_show") {
                loginViewModel.setPinSwitchEnabled(true)
            }
        }
    }
    LaunchedEffect(currentPage) {
        // A change of currentPage cancels any run still going and starts a new one. The first
        // composition shows the initial page too.
        mainViewModel.showFragment(supportFragmentManager, currentPage)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background()),
        contentAlignment = Alignment.TopStart
    ) {
        Row(modifier = Modifier.fillMaxSize()) {
            // When the panel is shown it takes its fixed 360dp width, and weight(1f) gives the
            // page host whatever width is left.
            if (v2WorkBenchViewModel.workBenchVisible.value) {
                WorkBenchPanel()
            }
            // factory runs once per AndroidView instance, so the container is inflated once and
            // kept across recompositions. Fragments are put into it by showFragment, not here, and
            // because the root is null the view's size comes from the modifier.
            AndroidView(
                factory = { context ->
                    LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
        }

        // The workbench's header icon, over the top bar's left end.
        if (!v2WorkBenchViewModel.workBenchVisible.value) {
            // This icon shows only while the panel is hidden. The panel header has its own icon
            // that closes it, so the two never show together.
            Box(
                modifier = Modifier
                    .height(60.dp)
                    .padding(start = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Image(
                    painter = painterResource(R.drawable.home_workbench_logo),
                    contentDescription = "workbench",
                    modifier = Modifier
                        .size(32.dp)
                        .testTag("main_workbench_open")
                        .clickable { v2WorkBenchViewModel.showWorkBench() }
                )
            }
        }

        // Each dialog decides for itself whether to show; ShopSelectorDialog returns early unless
        // selector.expanded is set.
        ShopSelectorDialog()
        ExpiredTipDialog()

        if (v2WorkBenchViewModel.flagState.value) {
            // flagState also controls whether the warning shows. Both buttons clear it, and
            // confirm clears it before calling logout.
            LogoutWarningDialog(
                onConfirm = {
                    v2WorkBenchViewModel.flagState.value = false
                    v2WorkBenchViewModel.logout()
                },
                onDismiss = {
                    v2WorkBenchViewModel.flagState.value = false
                }
            )
        }

        SideEffect {
            // SideEffect runs after each committed recomposition, so MainLockState.showing follows
            // the lock flag of the last applied frame and is never written during composition.
            MainLockState.showing.value = loginViewModel.pinSwitchEnabled.value
        }
        if (loginViewModel.pinSwitchEnabled.value) {
            // The dialog's callback clears the flag. That removes the lock, and the next
            // SideEffect sets MainLockState.showing to false.
            PinCodeLockScreenDialog {
                loginViewModel.setPinSwitchEnabled(false)
            }
        }
    }
}

/** The workbench: the shop (tap to switch when allowed), the entries, and the bottom area. */
@Composable
private fun MainActivity.WorkBenchPanel() {
    // Click coroutines belong to this panel's composition and are cancelled if the panel leaves
    // it.
    val scope = rememberCoroutineScope()
    val showMore = v2WorkBenchViewModel.loadingState.value
    // An entry with enable=false never shows. With enable=true and more=true it shows only while
    // loadingState is true. With more=false it always shows.
    val entries: List<V2WorkBenchMenuListItemModel> = v2WorkBenchViewModel.menuItems.filter {
        it.enable && (!it.more || showMore)
    }
    Column(
        modifier = Modifier
            .width(360.dp)
            .fillMaxHeight()
            .background(AppColors.surface)
            .padding(16.dp)
            .testTag("main_workbench"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.home_workbench_logo),
                contentDescription = "workbench",
                modifier = Modifier
                    .size(32.dp)
                    .clickable { v2WorkBenchViewModel.hideWorkBench() }
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .testTag("main_workbench_shop")
                    .clickable(enabled = v2WorkBenchViewModel.shopSwitchable.value) {
                        // Only has an effect while shopSwitchable is true, because the clickable
                        // is disabled otherwise.
                        v2WorkBenchViewModel.showChooseStoreDialog()
                    }
            ) {
                Text(
                    text = v2WorkBenchViewModel.shopNameState.value,
                    style = AppTypography.title.copy(color = AppColors.textPrimary)
                )
                Text(
                    text = v2WorkBenchViewModel.nicknameState.value,
                    style = AppTypography.body.copy(color = AppColors.textPrimary)
                )
            }
        }
        // Three fixed columns; weight(1f) fits the grid into the height left between the header
        // row and the bottom area.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(entries) { item ->
                Column(
                    modifier = Modifier
                        .testTag("main_workbench_item_${item.iconRes}")
                        .clickable {
                            scope.launch {
                                // The entry's action runs first. The panel closes only after it
                                // returns, and stays open if it throws.
                                item.onClickLogic()
                                // "More" keeps the workbench open with the remaining entries.
                                if (item.iconRes != R.drawable.ic_work_bench_more) {
                                    // Clearing loadingState hides the "more" entries again, so the
                                    // panel opens collapsed next time.
                                    v2WorkBenchViewModel.loadingState.value = false
                                    v2WorkBenchViewModel.hideWorkBench()
                                }
                            }
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Image(
                        painter = painterResource(item.iconRes),
                        contentDescription = item.name,
                        modifier = Modifier.size(40.dp)
                    )
                    Text(
                        text = item.name,
                        style = AppTypography.body.copy(color = AppColors.textPrimary)
                    )
                }
            }
        }
        WorkBenchBottomAreaView()
    }
}

/** The company's shops to switch to (workbench shop selector). */
@Composable
private fun MainActivity.ShopSelectorDialog() {
    // expanded, timezones and hour are extension members from view_model, used here by those
    // names.
    val selector = v2WorkBenchViewModel.shopSelector
    if (!selector.expanded) return
    // Dismissing from outside only closes the list, and the shop stays as it was.
    Dialog(onDismissRequest = { selector.expanded = false }) {
        LazyColumn(
            modifier = Modifier
                .width(400.dp)
                .background(Color.White)
                .padding(16.dp)
                .testTag("main_shop_selector")
        ) {
            // A null shop_name gives a blank row that can still be tapped.
            itemsIndexed(selector.timezones) { index, shop ->
                Text(
                    text = shop.shop_name ?: "",
                    style = AppTypography.body.copy(color = AppColors.textPrimary),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                        .testTag("main_shop_${shop.shop_id}")
                        .clickable {
                            // The index is written before changeShop is called, so it is already
                            // set when changeShop runs. For example, tapping the third row sets
                            // hour to 2.
                            selector.hour = index
                            v2WorkBenchViewModel.changeShop()
                        }
                )
            }
        }
    }
}
