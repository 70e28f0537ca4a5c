/*
 * Builds the order record screen: the activity registers its view model as a lifecycle observer
 * and sets a Compose page. The page asks the view model to build the permitted tabs, then shows a
 * tab row (only when there is more than one tab) above a ViewPager2 of fragments for those tabs.
 * Tab clicks write the shared page index and move the pager through a remembered reference,
 * because swiping is turned off. Teleport hosts and the loading, toast and dialog overlays are
 * composed after the page, so their contents can appear over it.
 */
package com.fensaren.module_order

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.viewpager2.widget.ViewPager2
import com.fensaren.module_common.ui.teleport.TeleportKey
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import com.fensaren.module_order.adapter.OrderRecordAdapterFragmentActivityV2
import com.fensaren.module_printer.printer.job.ui.PrintFailTips
import host.TeleportHost
import manager.TeleportManager
import app.navigation.bar.HomeNavigationView
import theme.AppColors
import theme.AppColors2

@Route(path = "/module_order/order_record_activity")
@AndroidEntryPoint
class OrderRecordActivityV2 : Hilt_OrderRecordActivityV2() {
    /**
     * Created lazily on first access in onCreate; the Compose page reaches the same instance
     * through viewModel(), since under setContent the activity is the view model store owner.
     */
    private val viewModel by viewModels<OrderRecordViewModelV2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here makes the view model receive ON_CREATE, which starts its print-failure
        // subscription bound to this activity's lifecycle.
        lifecycle.addObserver(viewModel)
        setContent {
            // The activity is passed in so the pager adapter can host its fragments and the back
            // action can finish it.
            OrderRecordPageV2(this@OrderRecordActivityV2)
        }
    }
}

@Composable
fun OrderRecordPageV2(activity: FragmentActivity) {
    val vm: OrderRecordViewModelV2 = viewModel()
    // Holds the ViewPager2 once the AndroidView factory creates it; it stays null until the tab
    // list is non-empty, and the ?. calls on it do nothing until then.
    val pager = remember { mutableStateOf<ViewPager2?>(null) }

    // 初始化
    LaunchedEffect(Unit) {
        // initPage only launches a coroutine, so the tabs are filled afterwards, and the
        // recomposition that follows is what creates the pager.
        vm.initPage()
        pager.value?.setCurrentItem(vm.pageIndex.value, false)
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HomeNavigationView(
            stringResource(R.string.navigator_order_record),
            true,
            false
        ) {
            // The navigation bar's back action closes the whole activity.
            activity.finish()
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(AppColors.primary())
                .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tab
            if (vm.tabs.size > 1) {
                // Hidden when there is a single tab, which leaves the pager on index 0 for the one
                // permitted order type; a click updates pageIndex first, which recolours the tabs,
                // then jumps the pager without animation.
                OrderRecordTabs(
                    tabs = vm.tabs,
                    selectedIndex = vm.pageIndex.value,
                    onSelect = { index ->
                        vm.pageIndex.value = index
                        pager.value?.setCurrentItem(vm.pageIndex.value, false)
                    }
                )
            }
            PrintFailTips()
            Spacer(modifier = Modifier.height(20.dp))
            // 内容
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                // The pager is built only once the permission check has added at least one tab.
                if (vm.tabs.isNotEmpty()) {
                    // The factory runs once for this AndroidView, so the adapter is set up a
                    // single time and later index changes reach the pager only through
                    // setCurrentItem.
                    AndroidView(factory = {
                        ViewPager2(it).apply {
                            adapter = OrderRecordAdapterFragmentActivityV2(activity, vm.tabs)
                            // With swiping off, the pager changes page only through the tab row,
                            // which keeps it in step with pageIndex.
                            isUserInputEnabled = false
                            currentItem = vm.pageIndex.value
                            // Keeps every tab page alive off screen; with two tabs the limit is 2.
                            offscreenPageLimit = vm.tabs.size
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // Publishes the pager so the tab click handler can move it.
                            pager.value = this
                        }
                    })
                }
            }
        }
    }
    // 传送门
    OrderRecordTeleportView(vm.state.value)
    // These overlays come after the page column in composition, so they draw on top of it.
    CommonLoadingViewForMainEvent()
    CommonToastForMainEvent()
    NewCommonDialogForMainEvent()
}

@Composable
fun OrderRecordTabs(
    tabs: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit
) {
    // Maps tab keys to localized labels.
    val textMap = hashMapOf(
        "in_store_orders" to stringResource(R.string.in_store_order),
        "third_party_orders" to stringResource(R.string.third_party_order)
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(AppColors.surface()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        tabs.forEachIndexed { index, tab ->
            val isSelected = selectedIndex == index
            // Each tab is a full-height clickable cell that reports its own index.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickable { onSelect(index) },
                contentAlignment = Alignment.TopCenter
            ) {
                // The selected tab gets a top-rounded background in the same primary colour as the
                // content panel below, so it looks joined to that panel.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(top = 6.dp, start = 8.dp, end = 8.dp)
                        .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp))
                        .background(if (isSelected) AppColors.primary() else Color.Transparent)
                        .padding(vertical = 12.dp, horizontal = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A tab key missing from textMap is shown as the raw key.
                    Text(
                        text = textMap[tab] ?: tab,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W600
                    )
                }
                if (isSelected) {
                    // A 24 by 6 dp indicator bar, pushed 6 dp down, marks the selected tab.
                    Box(
                        modifier = Modifier
                            .width(24.dp)
                            .height(6.dp)
                            .offset(y = 6.dp)
                            .background(AppColors2.indicator())
                    )
                }
            }
        }
    }
}

@Composable
fun OrderRecordTeleportView(manager: TeleportManager) {
    // Hosts for the in-store, online and third-party detail drawers and dialogs, each bound to its
    // key in the view model's teleport manager.
    TeleportHost(manager, TeleportKey.IN_STORE_HISTORY_DETAIL_DRAWER)
    TeleportHost(manager, TeleportKey.IN_STORE_HISTORY_DETAIL_DIALOG)
    TeleportHost(manager, TeleportKey.ONLINE_HISTORY_DETAIL_DRAWER)
    TeleportHost(manager, TeleportKey.ONLINE_HISTORY_DETAIL_DIALOG)
    TeleportHost(manager, TeleportKey.THIRD_PARTY_HISTORY_DETAIL_DRAWER)
    TeleportHost(manager, TeleportKey.THIRD_PARTY_HISTORY_DETAIL_DIALOG)
}
