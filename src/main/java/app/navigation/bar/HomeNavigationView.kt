/*
 * Draws a 60 dp navigation bar. On the left is an optional back arrow and title. Pushed to the
 * right are an order-record entry, an account entry that opens a dropdown, and a lock-screen
 * entry. A Box stacks an ExposedDropdownMenuBox, anchored at the end, beneath the visible Row, so
 * the menu from AccountDropdownMenu attaches under the right side of the bar. One remembered
 * expanded flag is shared by the dropdown box, the menu and the account row, and it drives the
 * highlight, tint and separator choices; one remembered click timestamp throttles the menu actions
 * and the lock action together.
 */
package app.navigation.bar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.clickableWithClearFocus
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import app.common.ui.ToastManager
import app.router.home.RouterHome
import app.order.route.OrderNavigator
import analytics.AnalyticsTracker
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import eventbus.EventBusHolder
import kotlinx.coroutines.launch

/**
 * Each show flag removes its entry entirely. Title and isSubPage together decide whether the back
 * area appears. onBackClick may be null, and then tapping the back area does nothing.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun HomeNavigationView(
    title: String,
    isSubPage: Boolean = false,
    showOrderRecord: Boolean = true,
    showAccount: Boolean = true,
    showLock: Boolean = true,
    onBackClick: (() -> Unit)? = null
) {
    // Handed to AccountDropdownMenu as the MutableState object itself, not its value, so the menu
    // holds the same state the account row and the dropdown box toggle.
    val isExpanded = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Shared by all five throttled handlers, so a tap on any of them blocks the others for 1500
    // ms. For example, a menu tap at 10000 ms followed by a lock tap at 11000 ms gives 1000 <
    // 1500, and the lock tap is dropped. Starting at 0 lets the first tap through, because current
    // epoch milliseconds are far above 1500.
    val lastClickTime = remember { mutableStateOf(0L) }
    // CenterEnd alignment puts the 256 dp dropdown anchor at the right edge. The Row declared
    // later draws over it with its own background.
    Box(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.navBarBackground()),
        contentAlignment = Alignment.CenterEnd
    ) {

        // The requested Boolean is ignored and the flag is simply flipped, matching the account
        // row's own toggle.
        ExposedDropdownMenuBox(
            expanded = isExpanded.value,
            onExpandedChange = {
                isExpanded.value = !isExpanded.value
            },
            modifier = Modifier
                .width(256.dp)
                .height(60.dp)

        ) {

            // exposedDropdownSize sizes the menu to its anchor, so the menu is 256 dp wide.
            DishSettingSpacers.AccountDropdownMenu(
                modifier = Modifier
                    .fillMaxWidth()
                    .exposedDropdownSize(),
                expanded = isExpanded,

                // 班次按钮
                onAttendance = {
                    scope.launch {
                        // The throttle check runs inside the launched coroutine, not in the
                        // callback itself. A tap inside the window returns without tracking or
                        // navigating.
                        if (System.currentTimeMillis() - lastClickTime.value < 1500) {
                            return@launch
                        }
                        lastClickTime.value = System.currentTimeMillis()
                        AnalyticsTracker.trackClick()
                        RouterHome.openShiftDetail()
                    }
                },

                // 点击班次
                onShiftClick = {
                    scope.launch {
                        if (System.currentTimeMillis() - lastClickTime.value < 1500) {
                            return@launch
                        }
                        lastClickTime.value = System.currentTimeMillis()
                        AnalyticsTracker.trackClick()
                        // This action does not navigate. It emits an EventModel with this event
                        // name on ToastManager's event flow, for whatever collects that flow to
                        // act on.
                        ToastManager.eventFlow.emitWithDebugLog(
                            EventModel("main_event_shift")
                        )
                    }
                },

                // 点击员工考勤
                onEmployeeAttendanceClick = {
                    scope.launch {
                        if (System.currentTimeMillis() - lastClickTime.value < 1500) {
                            return@launch
                        }
                        lastClickTime.value = System.currentTimeMillis()
                        AnalyticsTracker.trackClick()
                        // Follows the same pattern as the shift action with a different event
                        // name. The attendance action above opens a screen through RouterHome
                        // instead.
                        ToastManager.eventFlow.emitWithDebugLog(
                            EventModel("main_event_attendance")
                        )
                    }
                },

                // 点击日常结算
                onDecrement = {
                    scope.launch {
                        if (System.currentTimeMillis() - lastClickTime.value < 1500) {
                            return@launch
                        }
                        lastClickTime.value = System.currentTimeMillis()
                        AnalyticsTracker.trackClick()
                        RouterHome.openDailySettlement()
                    }
                }
            )
        }

        Row(
            modifier = Modifier
                .height(60.dp)
                .fillMaxWidth()
                .background(AppColors.navBarBackground()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A sub-page with an empty title still shows the back arrow alone. A non-empty title
            // on a non-sub page also gets the arrow.
            if (title.isNotEmpty() || isSubPage) {
                Row(
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .height(60.dp)
                        .clickableWithClearFocus("HomeNavigationView") {
                            onBackClick?.invoke()
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_return),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                    // The 12 dp gap is added only together with the text, so an arrow-only back
                    // area has no trailing space.
                    if (title.isNotEmpty()) {
                        Spacer(modifier = Modifier.size(12.dp))
                        Text(
                            text = title,
                            style = AppTypography.titleStyle().copy(color = Color.White)
                        )
                    }
                }
            }
            // The weighted spacer takes all leftover width, which pushes every following entry
            // against the right edge.
            Spacer(modifier = Modifier.weight(1f))

            // 订单记录
            if (showOrderRecord) {
                Row(
                    modifier = Modifier
                        .height(60.dp)
                        .padding(horizontal = 20.dp)
                        .clickableWithClearFocus("HomeNavigationView") {
                            // Unlike the menu and lock actions, this one is not throttled, so each
                            // repeated tap calls the navigator.
                            OrderNavigator.openOrderRecord()
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_nav_order_record),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp)
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    val text = stringResource(R.string.common_order_record)
                    Text(
                        text = text,
                        style = AppTypography.navItemStyle().copy(color = AppColors.navItemColor())
                    )
                }
            }
            // The separator appears only when both neighbours are shown. While the menu is open, a
            // 1 dp spacer takes its place beside the highlighted account row.
            if (showOrderRecord && showAccount) {
                if (!isExpanded.value) {
                    CommonVerticalDivider(
                        modifier = Modifier.height(21.dp),
                        color = AppColors.navItemColor()
                    )
                } else {
                    Spacer(Modifier.width(1.dp))
                }
            }
            // 用户账户
            if (showAccount) {
                // collectAsState is called without an initial value, so userName() must return a
                // StateFlow. Each new name it emits recomposes this row.
                val username = HomeStateHolder.userName().collectAsState().value
                Row(
                    modifier = Modifier
                        .height(60.dp)
                        .background(
                            if (isExpanded.value) {
                                AppColors2.selectedBackground()
                            } else {
                                Color.Transparent
                            }
                        )
                        .clickableNoIndication(tag = "HomeNavigationView") {
                            // Flips the same state the ExposedDropdownMenuBox flips, so tapping
                            // the account row both opens and closes the menu.
                            isExpanded.value = !isExpanded.value
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_nav_account),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 20.dp)
                            .size(32.dp),
                        colorFilter = if (isExpanded.value) {
                            ColorFilter.tint(AppColors.navItemSelectedColor())
                        } else {
                            null
                        }
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    // Long names are limited to one line within 80 dp and end with an ellipsis.
                    Text(
                        text = username,
                        modifier = Modifier.widthIn(max = 80.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.navItemStyle().copy(color = if (isExpanded.value) AppColors.navItemSelectedColor() else AppColors.navItemColor())
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    Image(
                        painter = painterResource(R.drawable.ic_common_down),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = 20.dp)
                            .size(20.dp),
                        colorFilter = if (isExpanded.value) {
                            ColorFilter.tint(AppColors.navItemSelectedColor())
                        } else {
                            null
                        }
                    )
                }
            }


            // lockEnabled is read through .value while composing. The separator before the lock
            // follows the same expanded rule as the one before the account entry. It depends only
            // on the lock condition, so it still shows when the account entry is hidden.
            if (showLock && HomeStateHolder.lockEnabled().value) {
                if (!isExpanded.value) {
                    CommonVerticalDivider(
                        modifier = Modifier.height(21.dp),
                        color = AppColors.navItemColor()
                    )
                } else {
                    Spacer(Modifier.width(1.dp))
                }
                Row(
                    modifier = Modifier
                        .height(60.dp)
                        .semantics {
                            // testTagsAsResourceId exposes the "lock" test tag as a resource id,
                            // so UI automation tools outside Compose can locate this row.
                            testTagsAsResourceId = true
                        }
                        .testTag("lock")
                        .clickableNoIndication(tag = "HomeNavigationView") {
                            // Unlike the menu handlers, this check and the timestamp update run
                            // synchronously in the click callback before launching. A second tap
                            // arriving before the coroutine starts is therefore already blocked.
                            if (System.currentTimeMillis() - lastClickTime.value < 1500) {
                                return@clickableNoIndication
                            }
                            lastClickTime.value = System.currentTimeMillis()
                            scope.launch {
                                AnalyticsTracker.trackClick()
                                // Within one coroutine, the page-change event to "home" is sent
                                // first and the lock request follows it.
                                ToastManager.sendChangePageEvent("home")
                                EventBusHolder.lockScreen()
                            }

                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_nav_lock_screen),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .size(32.dp)
                    )
                }
            }
        }
    }
}
