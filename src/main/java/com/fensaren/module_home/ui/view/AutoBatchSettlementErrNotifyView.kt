/*
 * Shows a 36dp tappable banner across the screen while the HomeViewModel's ordersTipVisible flag
 * is true, and draws nothing otherwise. A tap clears the flag and then emits a fixed event on
 * ToastManager's event flow from the view model's coroutine scope. Which message the banner shows
 * depends on HomeNavigationHelper's callerIdEnabledFlow, which is collected as Compose state.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.ui.ToastManager
import app.navigation.bar.HomeNavigationHelper
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.new_ui.HomeViewModel
import theme.AppColors2
import theme.AppTypography
import kotlinx.coroutines.launch

@Composable
fun AutoBatchSettlementErrBannerView() {
    // viewModel() returns the HomeViewModel held by the current ViewModelStoreOwner, so this
    // banner reads and writes the same flag as other composables under that owner.
    val viewModel: HomeViewModel = viewModel()
    if (viewModel.ordersTipVisible.value) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .background(AppColors2.bannerBackground())
                .padding(start = 16.dp)
                .clickableNoIndication {
                    // The flag is cleared synchronously before the coroutine starts, so the banner
                    // hides at once whether or not the emit suspends.
                    viewModel.ordersTipVisible.value = false
                    // The emit runs in viewModelScope rather than a composition scope, so it is
                    // not cancelled when clearing the flag removes this banner from composition.
                    viewModel.viewModelScope.launch {
                        ToastManager.eventFlow.emitWithDebugLog(EventModel(
                                "main_event_auto_batch_settlement_error_dealed"
                            )
                        )
                    }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Collecting the flow as state makes the Row recompose and swap between the two
            // messages whenever the flow emits a new value.
            if (HomeNavigationHelper.instance.callerIdEnabledFlow.collectAsState().value) {
                Text(
                    text = stringResource(R.string.settlement_auto_settlement_error2),
                    style = AppTypography.bodyText().copy(color = AppColors2.bannerText())
                )
            } else {
                Text(
                    text = stringResource(R.string.settlement_auto_settlement_error3),
                    style = AppTypography.bodyText().copy(color = AppColors2.bannerText())
                )
            }
        }
    }
}
