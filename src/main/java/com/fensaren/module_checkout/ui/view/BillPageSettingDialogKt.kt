/*
 * Renders a bill settings dialog whose controls read and write state held in a shared
 * BillViewModel: a checkout confirmation switch and, unless the view model hides it, a dropdown
 * choosing where to return after checkout. Whether it shows comes from the caller's show flag,
 * while closing writes false to the view model's settingDialogVisible state. On dev builds the
 * title is also a hidden gesture: a run of quick taps launches a coroutine that flips two cached
 * debug flags and passes the new code-help value to the view model.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.NavigationItem
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.SelectionDropdown
import com.fensaren.module_common.ui.view.SwitchButton
import com.fensaren.project_common.cache.CacheStore
import app.util.FlavorUtil
import com.fensaren.project_common.cache.CacheKeys
import debug.DebugFlags
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import app.common.util.ToastHelper

@Composable
fun BillPageSettingDialog(show: Boolean) {
    // viewModel() without a key returns the instance scoped to the nearest ViewModelStoreOwner, so
    // this dialog shares state with other composables under that owner that ask for BillViewModel.
    val vm = viewModel<BillViewModel>()
    // Dismissal does not hide the dialog itself; it only writes false to the view model's
    // visibility state, and NewCommonDialog is driven by show.
    NewCommonDialog(
        show = show,
        onDismissRequest = { vm.settingDialogVisible().value = false },
        arrangement = NewButtonArrangement.None,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        showCloseIcon = true,
        title = { TitleTextView(vm) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // weight(1f) lets the label take the spare width, so the control keeps its
                    // natural size at the row's end.
                    Text(
                        text = stringResource(R.string.checkout_confirmation),
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 20.dp),
                        style = AppTypography.body()
                            .copy(color = AppColors2.bodyText)
                    )
                    // checked is read from the view model on each recomposition, and every toggle
                    // is forwarded to setCheckoutConfirmationEnabled.
                    SwitchButton(
                        checked = vm.isCheckoutConfirmationEnabled(),
                        checkedColor = AppColors.primary,
                        onValueChanged = { vm.setCheckoutConfirmationEnabled(it) })
                }
                // When the view model reports this option hidden, the whole return-page row and
                // its option list are skipped.
                if(!vm.returnPageOptionHidden().value){
                    // The route, not the title, is what gets stored; choosing the order center
                    // stores "order_center".
                    val navigationItems = listOf(
                        NavigationItem(title = stringResource(R.string.order_center), route = "order_center"),
                        NavigationItem(title = stringResource(R.string.original_order_page), route = "")
                    )
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            text = stringResource(R.string.where_to_back_after_checkout),
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 20.dp),
                            style = AppTypography.body().copy(color = AppColors2.bodyText)
                        )
                        // The dropdown starts from the stored route, and whatever it reports on
                        // selection goes straight to setReturnPageRoute.
                        SelectionDropdown(initialOption = vm.returnPageRoute().value,
                            onOptionSelected = { vm.setReturnPageRoute(it) }, options = navigationItems)
                    }
                }

            }
        }
    )
}

@Composable
private fun TitleTextView(vm: BillViewModel) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Both counters are remembered, so a tap run survives recomposition but starts over when the
    // title leaves composition.
    var clickCount by remember { mutableStateOf(0) }
    // Starting at composition time means a first tap more than 5 seconds after the dialog appears
    // resets the count before counting.
    var lastClickTime by remember { mutableStateOf(System.currentTimeMillis()) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Text(
            text = stringResource(R.string.bill_settings),
            modifier = Modifier
                .padding(start = 20.dp)
                .clickableNoIndication {
                    // On other builds the tap handler does nothing.
                    if (FlavorUtil.isDevBuild()) {
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastClickTime > 5000) {
                            // Reset click count if more than 5 seconds have passed
                            clickCount = 0
                        }
                        lastClickTime = currentTime
                        // The check runs before the increment, so 11 taps are needed: taps 1 to 10
                        // raise the count from 0 to 10, and the 11th sees 10 and fires, each tap
                        // within 5000 ms of the one before.
                        if (clickCount >= 10) {
                            // Toggle the debug flags after enough quick clicks
                            clickCount = 0
                            // The work runs in this composable's scope, so leaving composition
                            // cancels it.
                            coroutineScope.launch {
                                // Flipped from the cached value with a default of false, so a
                                // missing entry becomes true.
                                val status = !CacheStore.getBoolean(context, CacheKeys.ISWARM, false)
                                CacheStore.putBoolean(context, CacheKeys.ISWARM, status)
                                // Code help is set to the inverse of its cached value, not its
                                // in-memory state; the next line stores the new value so cache and
                                // flag agree.
                                DebugFlags.setCodeHelpEnabled(!CacheStore.getBoolean(context, DebugFlags.codeHelpKey(), false))
                                CacheStore.putBoolean(context, DebugFlags.codeHelpKey(), DebugFlags.isCodeHelpEnabled())
                                ToastHelper.instance.showErrorText("status: $status, code help:${DebugFlags.isCodeHelpEnabled()}")
                                // The view model is told last, after the cache and DebugFlags
                                // already hold the new value.
                                vm.updateCodeHelp(DebugFlags.isCodeHelpEnabled())
                            }

                        } else {
                            // Increment the click count
                            clickCount++
                        }
                    }
                },
            style = AppTypography.title()
                .copy(color = AppColors.titleText)
        )

    }
}
