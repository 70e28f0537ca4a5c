/*
 * Shows a floating card at the top-end of the screen while the shift view model's
 * isTerminalLoading flag is true, telling the user that automatic batch settlement failed. Every
 * button clears that flag, which removes the card on the next recomposition. The buttons depend on
 * the caller-id flow from the navigation helper: when it is on, the user can defer, which raises
 * the home view model's orders tip, or go to the shift detail screen now; when it is off, a single
 * OK button closes the card and raises the orders tip.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.clickableNoIndicationPreventQuick
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_home.new_ui.HomeViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.router.home.RouterHome
import app.navigation.bar.HomeNavigationHelper
import app.common.ui.ToastManager
import kotlinx.coroutines.launch

/**
 * Takes no parameters and returns nothing. It reads and writes state only through the two view
 * models and the global helpers, so callers just place it in a layout that fills the screen.
 */
@Composable
fun AutoBatchSettlementErrorDialog(
) {

    // viewModel() returns the instance held by the current ViewModelStoreOwner, so these are the
    // same objects other composables under that owner use, and the flag writes below reach them.
    val shiftVM = viewModel<ShiftViewModel>()
    val homeVM = viewModel<HomeViewModel>()

    // When the flag is false nothing is emitted at all.
    if (shiftVM.isTerminalLoading.value) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The align(TopEnd) on the surface overrides the box's TopStart content alignment, so
            // the card sits in the top-end corner, inset 16dp.
            Surface(
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.TopEnd),
                shape = AppShapes.dialogShape(),
                elevation = 8.dp
            ) {
                // The 324dp width minus 24dp padding on each side leaves 276dp for the text and
                // button row.
                Column(
                    modifier = Modifier
                        .width(324.dp)
                        .clip(AppShapes.dialogShape())
                        .background(color = Color.White)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.settlement_auto_settlement_error1),
                        style = AppTypography.body()
                    )
                    Spacer(Modifier.height(24.dp))
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        /*
                        * 如果开启呼叫器 显示稍候处理和现在处理
                        * 如果关闭 显示OK
                        * */
                        if (HomeNavigationHelper.instance.callerIdEnabledFlow.collectAsState().value) {
                            // With both buttons weighted 1f and a 12dp spacer between them, each
                            // gets (276 - 12) / 2 = 132dp.
                            Box(
                                modifier = Modifier
                                    .height(32.dp)
                                    .weight(1f)
                                    .clip(AppShapes.smallShape())
                                    .clickableNoIndication {
                                        // Deferring raises the orders tip on the home view model
                                        // as well as closing the card, so the pending settlement
                                        // stays visible elsewhere.
                                        homeVM.ordersTipVisible.value = true
                                        shiftVM.isTerminalLoading.value = false
                                    }
                                    .background(color = Color.White)
                                    .border(1.dp, AppColors2.primary(), AppShapes.smallShape()),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(R.string.settlement_later),
                                    style = AppTypography.button()
                                        .copy(color = AppColors2.primary())
                                )
                            }
                            Spacer(Modifier.width(12.dp))
                            // Filled primary button, which sends the user straight to the shift
                            // detail screen.
                            Box(
                                modifier = Modifier
                                    .height(32.dp)
                                    .weight(1f)
                                    .clip(AppShapes.smallShape())
                                    .background(color = AppColors2.primary())
                                    .clickableNoIndication {
                                        // The card is dismissed before the navigation, so it is
                                        // gone when the user returns.
                                        shiftVM.isTerminalLoading.value = false
                                        RouterHome.instance.openShiftDetail(needAutoScroll = true)
                                        // The click lambda is not a coroutine, so the event is
                                        // emitted from the home view model's scope. That scope
                                        // lives on after this composable leaves the composition,
                                        // which happens once the flag above is false.
                                        homeVM.viewModelScope.launch {
                                            ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_auto_batch_settlement_error_dealed"))
                                        }
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(R.string.settlement_handle),
                                    style = AppTypography.button()
                                        .copy(color = Color.White)
                                )
                            }
                        } else {
                            // The single button takes the whole 276dp row because it is the only
                            // weighted child.
                            Box(
                                modifier = Modifier
                                    .height(32.dp)
                                    .weight(1f)
                                    .clip(AppShapes.smallShape())
                                    .background(color = AppColors2.primary())
                                    .clickableNoIndicationPreventQuick {
                                        // This branch uses the PreventQuick click variant, unlike
                                        // the two buttons above, and it ends in the same state as
                                        // the defer button: the card is closed and the orders tip
                                        // is raised.
                                        shiftVM.isTerminalLoading.value = false
                                        homeVM.ordersTipVisible.value = true
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "OK",
                                    style = AppTypography.button()
                                        .copy(color = Color.White)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
