/*
 * Shows the print jobs of each printer: a navigation bar whose back action closes the activity, a
 * row of tabs with one tab per printer key of the view model's map, and beneath it a ViewPager2
 * that hosts one fragment per printer. The view model's selectedIndex is the shared state: the
 * tabs read it to mark the selected tab, and a tap writes it and then moves the pager through a
 * remembered reference to the ViewPager2. When the map is empty, an EmptyView replaces the tabs
 * and no pager is created.
 */
package com.fensaren.module_printer.printer.job.ui

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.viewpager2.widget.ViewPager2
import app.navigation.bar.HomeNavigationView
import theme.AppColors
import theme.PaletteColors
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.job.ui.adapter.PrintJobFragmentAdapter
import com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel

/**
 * Builds the whole screen from PrintJobViewModel; it needs no arguments, and its only side effects
 * are pager moves and finishing the activity.
 */
@Composable
fun PrintJobsScreen() {
    val viewModel: PrintJobViewModel = viewModel ()
    // This is null when the context is not an Activity; then the back action does nothing and the
    // pager is never built.
    val activity = LocalContext.current as? Activity
    // Holds the ViewPager2 created inside the AndroidView factory, so that the tab click callback
    // can move it; it stays null until the factory runs.
    var pagerState = remember { mutableStateOf<ViewPager2?>(null) }

    LaunchedEffect(Unit) {
        pagerState.value?.setCurrentItem(viewModel.selectedIndex.value, false)
    }
    // Tab index i and adapter page i both come from this list, so they refer to the same printer.
    // With keys [A, B, C], tapping B passes 1, and the pager shows page 1, which is B's fragment.
    val list = viewModel.printWorkMap.keys.toList ()
    Column (
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // NAVIGATION BAR
        HomeNavigationView (
            stringResource(id = R.string.print_print_job), true, false, false, false
        ) {
            activity?.finish()
        }

        // TAB LAYOUT
        Column (
            modifier = Modifier
                .fillMaxWidth()
                .weight(1F),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // The tab row and the empty view take the same slot, and only one of them is shown.
            if (viewModel.printWorkMap.isNotEmpty()) {
                PrintJobsTabs(list, viewModel.printWorkMap, viewModel.selectedIndex.value) {
                    viewModel.selectedIndex.value = it
                    // Uses false for smoothScroll, so the pager jumps straight to the tapped
                    // printer's page without animating through the pages between.
                    pagerState.value?.setCurrentItem(viewModel.selectedIndex.value, false)
                }
            } else {
                EmptyView(
                    Modifier
                        .fillMaxWidth()
                        .background(AppColors.tabBarBackground()),
                    R.drawable.icon_common_empty_svg,
                    stringResource(id = R.string.common_no_data_yet)
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1F)
                    .background(AppColors.contentBackground())
                    .padding(top = 20.dp, start = 20.dp, end = 20.dp, bottom = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Builds the pager only when there is at least one printer, which keeps list.size
                // at 1 or more for the offscreen limit below.
                if (viewModel.printWorkMap.isNotEmpty() && activity != null) {
                    // The factory runs when the view is first created, so the adapter receives the
                    // list as it stands at that moment.
                    AndroidView(factory = {
                        ViewPager2(it).apply {
                            adapter = PrintJobFragmentAdapter(
                                (activity as FragmentActivity).supportFragmentManager,
                                activity.lifecycle,
                                list
                            )
                            // With swiping turned off, only the tabs can change the page, so
                            // selectedIndex and the visible page stay in step.
                            isUserInputEnabled = false
                            // Sets the starting page to the stored selection before the pager is
                            // attached, so the pager opens on that printer rather than on page 0.
                            setCurrentItem(viewModel.selectedIndex.value, false)
                            // Keeps every printer's page alive next to the visible one, so
                            // switching tabs does not rebuild a page's fragment.
                            offscreenPageLimit = list.size

                            // 设置布局参数，充满父容器
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // Publishes the pager so that tab clicks can drive it.
                            pagerState.value = this
                        }
                    })
                }
            }
        }
    }
}

/**
 * Draws one tab per printer in list order; the tab at the current index gets a filled background
 * and an underline, and a tap reports that tab's index through onTabClick.
 */
@Composable
fun PrintJobsTabs(
    list: List<PrinterEntity>,
    printerWorkMap: Map<PrinterEntity, List<PrintWorkListEntity>>,
    current: Int,
    onTabClick: (Int) -> Unit
) {
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(height = 60.dp)
            .background(AppColors.tabBarBackground())
    ) {
        // 使用带索引的items
        itemsIndexed(list) { index, bean ->
            val messageCount = printerWorkMap[bean]?.size ?: 0
            // A single comparison decides both the tab's background fill and whether the underline
            // is drawn.
            val isSelected = current == index
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickable {
                        onTabClick.invoke(index)
                    },
                contentAlignment = Alignment.TopCenter
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(top = 6.dp, start = 8.dp, end = 5.dp)
                        .clip(
                            RoundedCornerShape(
                                topStart = 6.dp,
                                topEnd = 6.dp,
                                bottomStart = 0.dp,
                                bottomEnd = 0.dp
                            )
                        )
                        .background(if(isSelected) AppColors.contentBackground() else Color.Transparent)
                        .padding(top = 12.dp, start = 16.dp, end = 16.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The label always shows the job count. A printer named P1 with 3 jobs reads
                    // "P1(3)" with 8.dp of end padding to leave room for the dot, and with no jobs
                    // it reads "P1(0)" with no padding.
                    Text(
                        text = bean.name + "(${messageCount})",
                        modifier = Modifier
                            .padding(end = if (messageCount > 0) 8.dp else 0.dp),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W600,
                        maxLines = 1
                    )
                    // The badge dot shows only when the printer has at least one job, and it is
                    // aligned to the top-right corner of the label box.
                    if (messageCount > 0) {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(
                                    AppColors.badge(),
                                    CircleShape
                                ) // 8.dp圆点
                                .align(Alignment.TopEnd)
                                .offset(x = (-2).dp, y = (-2).dp) // 向左上偏移2.dp
                        )
                    }
                }
                // 底部下划线指示器
                if (isSelected) {
                    // This box is the selection underline, a 24 by 6 dp bar drawn as the tab's
                    // second child and pushed 6.dp downward.
                    Box(
                        modifier = Modifier
                            .width(24.dp) // 下划线宽度
                            .height(6.dp) // 下划线高度
                            .offset(x = 0.dp, y = 6.dp)
                            .background(
                                PaletteColors.indicator()
                            )
                    )
                }
            }
        }
    }
}
