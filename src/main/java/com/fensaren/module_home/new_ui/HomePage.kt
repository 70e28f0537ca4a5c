/*
 * Builds the home screen in Compose: a fixed 60 dp navigation strip, the bottom bar and the
 * settlement banner stack at the top, then a body chosen from HomeViewModel.pageSource. That body
 * either hosts an order or tables fragment inside an inflated container view, or draws the Compose
 * order center. After the main Box, HomePage emits overlay layers and dialogs as siblings, gated
 * by view-model flags such as the login PIN and logout-warning states. switchFragment carries out
 * the fragment transaction into R.id.fl_frag for the container hosts.
 */
package com.fensaren.module_home.new_ui

import android.view.LayoutInflater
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
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation.bar.HomeNavigationView
import app.order.route.OrderNavigator
import app.shift.ShopSettingsStore
import app.ui.singletons.DeliveryBanner
import upgrade.appVersionUpgradeDialog
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.LoadingIndicator
import com.fensaren.module_common.ui.view.dialog.CommonDialog
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.ShiftTopLayerView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_home.new_ui.view.FallbackView
import com.fensaren.module_home.new_ui.view.HomeHeaderView
import com.fensaren.module_home.new_ui.view.HomeOrderSearchView
import com.fensaren.module_home.new_ui.view.HomeOrderView
import com.fensaren.module_home.new_ui.view.SidebarView
import com.fensaren.module_home.ui.view.AutoBatchSettlementErrBannerView
import com.fensaren.module_home.ui.view.BottomBarView
import com.fensaren.module_home.ui.view.PrintQueueDialog
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.ui.view.logoutWarningDialog
import com.fensaren.module_login.ui.view.pinCodeLockScreenDialog
import com.fensaren.orderpin.main.ui.view.AutoBatchSettlementErrorDialog
import delivery.DeliveryOrderListLayerView
import theme.AppColors
import theme.AppColors2
import tables.TablesProvider

/**
 * While refreshing is true, only the search view shows. Otherwise the header and order list sit in
 * a column beside an optional 200 dp sidebar.
 */
@Composable
fun HomeOrderCenterView(viewModel: HomeViewModel) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        if (viewModel.refreshing.value) {
            HomeOrderSearchView()
        } else {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {

                // weight(1f) gives this column whatever width the sidebar leaves, or the full row
                // when the sidebar is absent.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    HomeHeaderView()
                    HomeOrderView(viewModel)

                }
                // This is the same ShopSettingsStore.isAvailable() check that HomePage uses to
                // show FallbackView, so the sidebar and the fallback never appear in the same
                // composition.
                if (ShopSettingsStore.isAvailable()) {
                    Column(
                        modifier = Modifier.fillMaxHeight().width(200.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        SidebarView()
                    }
                }
            }
        }
    }
}

@Composable
fun HomePage(childFragmentManager: FragmentManager) {

    // Each viewModel() call resolves against the nearest ViewModelStoreOwner, so these instances
    // outlive recomposition. ShowLoading gets the same HomeViewModel by calling viewModel() again
    // under this owner.
    val homeViewModel: HomeViewModel = viewModel()
    val shiftViewModel: ShiftViewModel = viewModel()
    val loginViewModel: LoginViewModel = viewModel()
    val deliveryOrderListViewModel: DeliveryOrderListViewModel = viewModel()
    val deliveryAccountViewModel: DeliveryAccountViewModel = viewModel()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background()),
        contentAlignment = Alignment.TopStart
    )
    {

        Column(
            modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When shop settings are unavailable, FallbackView is centered over the navigation
            // view inside this fixed-height strip.
            Box(modifier = Modifier.height(60.dp).fillMaxWidth(), contentAlignment = Alignment.Center) {
                HomeNavigationView("")
                if (!ShopSettingsStore.isAvailable()) {
                    FallbackView()
                }
            }

            BottomBarView()
            AutoBatchSettlementErrBannerView()

            // The cast requires pageSource to hold a non-null String. "new_order" and "new_tables"
            // host fragments, and any other value renders the Compose order center.
            val pageSource = homeViewModel.pageSource.value as String

            when (pageSource) {
                //订单列表
                "new_order" -> {
                    // The factory runs only when this AndroidView enters composition. Leaving the
                    // branch and coming back inflates a fresh container and replaces the fragment
                    // again. Passing null as currentFragment sends switchFragment down its replace
                    // path.
                    AndroidView(
                        factory = { context ->
                            val view = LayoutInflater.from(context)
                                .inflate(R.layout.fragment_container, null)
                            val targetFragment = OrderNavigator.getCommonOrderFragment()
                            switchFragment(childFragmentManager, null, targetFragment)
                            view
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                //桌位列表
                "new_tables" -> {
                    // Follows the same flow as the order branch, with the tables fragment placed
                    // in fl_frag.
                    AndroidView(
                        factory = { context ->
                            val view = LayoutInflater.from(context)
                                .inflate(R.layout.fragment_container, null)
                            val targetFragment = TablesProvider.getTablesFragment()
                            switchFragment(childFragmentManager, null, targetFragment)
                            view
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
               else -> {
                   HomeOrderCenterView(homeViewModel)
               }
            }
        }
    }

    // Drawn after the main Box, so its opaque full-screen layer (zIndex 5) covers the page while
    // HomeViewModel reports Loading.
    ShowLoading()
    //外卖订单列表
    DeliveryOrderListLayerView(deliveryOrderListViewModel,deliveryAccountViewModel)

    DeliveryBanner()
    PrintQueueDialog()
    ShiftTopLayerView(shiftViewModel)
    AutoBatchSettlementErrorDialog()
    CommonDialog(homeViewModel.checkOutTipVisible)
    // The dialog's callback turns the PIN switch off, which drops this condition and removes the
    // dialog on the next recomposition.
    if(loginViewModel.pinSwitchEnabled.value){
        pinCodeLockScreenDialog {
            loginViewModel.setPinSwitchEnabled(false)
        }
    }
    if(loginViewModel.pinLoginVisible.value){
        // Confirm hides the dialog, disables the PIN switch and then logs out. Dismiss only hides
        // the dialog and leaves the PIN state untouched.
        logoutWarningDialog(
            onConfirm = {
                loginViewModel.pinLoginVisible.value=false
                loginViewModel.setPinSwitchEnabled(false)
                loginViewModel.logout()
            },
            onDismiss = {
                loginViewModel.pinLoginVisible.value=false
                        }
        )
    }

    // This indicator follows ShiftViewModel.loadingState2, which is separate from the
    // HomeViewModel loadState that drives ShowLoading.
    if (shiftViewModel.loadingState2.value) {
        LoadingIndicator(stringResource(R.string.common_loading))
    }
    appVersionUpgradeDialog()
}

/**
 * The empty clickable consumes taps, so the content underneath cannot be touched while the spinner
 * shows. The overlay disappears as soon as loadState leaves Loading.
 */
@Composable
fun ShowLoading() {
    val viewModel = viewModel<HomeViewModel>()
    if (viewModel.loadState.value == LoadState.Loading) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.background())
                .zIndex(5f)
                .clickable { },
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = AppColors2.primary())
        }
    }
}

/**
 * A null target does nothing. With no current fragment, replace removes whatever fl_frag holds and
 * adds the target, tagged by class name. commitAllowingStateLoss means a commit after state saving
 * does not throw. With a current fragment, the method hides it and keeps both instances alive. It
 * adds the target on first use and otherwise shows it, using a plain commit.
 */
fun switchFragment(
    supportFragmentManager: FragmentManager,
    currentFragment: Fragment?,
    targetFragment: Fragment?
) {
    targetFragment?.let {
        val ft = supportFragmentManager.beginTransaction()
        if (currentFragment == null) {
            ft.replace(R.id.fl_frag, targetFragment, targetFragment.javaClass.name)
            ft.commitAllowingStateLoss() // 确保在 Activity 状态保存后不会崩溃
            return
        }
        // Hiding and then showing the same instance would leave it hidden, so the same fragment
        // returns early with no transaction.
        if (targetFragment == currentFragment) {
            return
        }
        // Adding a fragment that is already added throws, so isAdded decides between add and show.
        if (targetFragment.isAdded == false) {
            // 隐藏当前的fragment，add下一个到Activity中
            ft.hide(currentFragment)
                .add(R.id.fl_frag, targetFragment, targetFragment.javaClass.name)
                .commit()
        } else {
            // 隐藏当前的fragment，显示下一个
            ft.hide(currentFragment)
                .show(targetFragment)
                .commit()
        }
    }
}
