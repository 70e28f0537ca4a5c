/*
 * Renders the workbench's bottom strip, with a logo and version label on the left and an account
 * button on the right. The left group counts taps in remembered state and flips a device ID
 * display after the third tap; turning the display on also reports the ID through LogUtils and
 * shows a toast. A build-details line appears only in dev builds. When the shop settings loading
 * state is true, the button runs a timed coroutine sequence that ends on the home page; otherwise
 * it sets a flag on the shared view model.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import event.EventBusHolder
import app.log.LogUtils
import app.common.ui.ToastManager as PageEventSender
import app.shift.ShopSettingsStore
import theme.AppColors
import theme.AppTypography
import analytics.AnalyticsTracker as ClickTracker
import app.util.FlavorUtil

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.view_model.V2WorkBenchViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun WorkBenchBottomAreaView() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the flag set
    // below is seen by other composables that use the same owner.
    val workBenchViewModel: V2WorkBenchViewModel = viewModel()
    val showScopedDeviceID = remember {
        mutableStateOf(false)
    }

    val coroutineScope = rememberCoroutineScope()
    val canSwitchAccount = ShopSettingsStore.instance.loadingState.collectAsState()

    // Holds only 0, 1 or 2, because the third tap resets it before it can grow further.
    var clickCount = remember { mutableStateOf(0) }
    // Starts at the time of first composition, so taps right after the view appears already fall
    // inside the window.
    var lastClickTime = remember { mutableStateOf(System.currentTimeMillis()) }
    var stampDate = "2026-05-21 21:43"
    var COMMIT_ID = "2026"
    Row (
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row (
            modifier = Modifier
                .height(32.dp)
                .clickableNoIndication {
                    // Three taps within 5 seconds toggle the device ID display
                    if (System.currentTimeMillis() - lastClickTime.value > 5000) clickCount.value = 0
                    // The 5000 ms gap is measured between consecutive taps, not from the first
                    // one. Taps at 0 s, 4 s and 8 s still toggle, but a tap 6 s after the previous
                    // one resets the count and becomes the first of three.
                    lastClickTime.value = System.currentTimeMillis()

                    // A count of 2 means two earlier taps were counted, so this tap is the third.
                    if (clickCount.value >= 2) {
                        clickCount.value = 0
                        showScopedDeviceID.value = !showScopedDeviceID.value

                        // The ID is reported and toasted only when the display turns on; turning
                        // it off just hides the text.
                        if (showScopedDeviceID.value) {
                            val deviceId = DeviceUtils.getUniqueDeviceId()
                            LogUtils.report(tag = "LogReport", bigData = mapOf("device_id" to deviceId), immediate = true)
                            ToastUtils.showShort("Device ID reported successfully!")
                        }
                    } else {
                        clickCount.value += 1
                    }
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement =  Arrangement.spacedBy(12.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.home_workbench_logo),
                contentDescription = null
            )
            Text(
                text = stringResource(R.string.app_version) + " 4.4.3",
                style = AppTypography.bodyStyle().copy(color = workBenchDefaultColor)
            )
            // This line reads DeviceUtils.getUniqueDeviceId() again on every recomposition while the toggle is on.
            if (showScopedDeviceID.value) {
                Text(
                    text = stringResource(R.string.app_version) + ":" +  DeviceUtils.getUniqueDeviceId(),
                    style = AppTypography.bodyStyle().copy(color = workBenchDefaultColor)
                )
            }
            // Extra build details are composed only for dev builds.
            if (FlavorUtil.isDevBuild()) {
                Text(
                    text = stampDate +
                        (if ("release_pad_4.4.3" != "null") "  release_pad_4.4.3" else "") +
                        (if (COMMIT_ID != "null") "  $COMMIT_ID" else ""),
                    style = AppTypography.captionStyle().copy(color = AppColors.secondaryText)
                )
            }
        }

        // The weighted spacer takes the remaining width, which pushes the button to the right
        // edge.
        Spacer(modifier = Modifier.weight(1f))

        // canSwitchAccount follows ShopSettingsStore's loadingState flow, so this branch switches
        // as soon as that state emits a new value.
        if (canSwitchAccount.value) {
            WorkBenchLogoutButton(
                onClick = {
                    coroutineScope.launch {
                        // The steps run in order inside the remembered scope. If this view leaves
                        // composition during the 2000 ms delay, the scope is cancelled, and the
                        // tracker reset and page change do not happen.
                        EventBusHolder.dispatch()
                        delay(2000)
                        ClickTracker.reset()
                        PageEventSender.sendChangePageEvent("home")
                    }
                },
                text = R.string.login_with_switch_account
            )
        } else {
            // With no text argument the button shows its default label, and this branch only sets
            // the view model flag.
            WorkBenchLogoutButton(onClick = {
                workBenchViewModel.flagState.value = true
            })
        }


    }
}
