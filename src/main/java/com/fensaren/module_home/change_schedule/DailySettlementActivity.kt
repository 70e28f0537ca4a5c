/*
 * Shows the daily settlement screen for a shift, opened through the ARouter path and injected by
 * Hilt. The activity owns a ShiftViewModel, ties it to its lifecycle, and shares it with whichever
 * payment-specific screen is shown. Until the query load state reports Completed, a loading view
 * is displayed. After that, the configured payment channel picks one of four screens, and each of
 * them finishes the activity through its callback. Shift details start loading only after the
 * content is set.
 */
package com.fensaren.module_home.change_schedule

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.compose.ui.res.stringResource
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isWalLeePay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.DeJaVooPayScreen
import com.fensaren.module_home.change_schedule.ui.DefaultPayScreen
import com.fensaren.module_home.change_schedule.ui.WalLeeShiftDetailTopLayerView
import com.fensaren.module_home.change_schedule.ui.WyndMeShiftDetailTopLayerView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_home/daily_settlement")
class DailySettlementActivity : Hilt_DailySettlementActivity() {

    /**
     * Scoped to this activity, so every settlement screen works on the same instance.
     */
    val shiftViewModel: ShiftViewModel by viewModels()

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the view model react to this activity's lifecycle events.
        lifecycle.addObserver(shiftViewModel)
        setExitAnimClose()
        setContent {
            // Any state other than Completed, including a failed load, keeps the loading view on
            // screen.
            if (shiftViewModel.queryLoadState.value == LoadState.Completed) {
                // The settlement screen depends on the configured payment channel
                when {
                    // The checks run in order and the first match wins, so DeJaVoo takes
                    // precedence if more than one check is true.
                    shiftViewModel.payChannels.value.isDeJaVooPay() -> {
                        DeJaVooPayScreen(
                            shiftViewModel = shiftViewModel,
                            onCancelOrder = { finish() }
                        )
                    }

                    shiftViewModel.payChannels.value.isWyndMePay() -> {
                        WyndMeShiftDetailTopLayerView(shiftViewModel = shiftViewModel) {
                            finish()
                        }
                    }
                    shiftViewModel.payChannels.value.isWalLeePay() -> {
                        WalLeeShiftDetailTopLayerView(shiftViewModel = shiftViewModel) {
                            finish()
                        }
                    }
                    else -> {
                        DefaultPayScreen(
                            shiftViewModel = shiftViewModel,
                            onCancelOrder = { finish() }
                        )
                    }
                }

            } else {
                LoadingView(stringResource(R.string.common_loading))
            }
        }
        // Called after setContent, so the first frame shows the loading view unless the state is
        // already Completed.
        shiftViewModel.initShiftDetail()
        shiftViewModel.setCashDrawerOpen(true)
    }
}
