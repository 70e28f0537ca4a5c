/*
 * Shows the settlement list, passing onUpdate through, and then composes DeJaVooPayScreen for the
 * same view model. Requires API level 26 (Build.VERSION_CODES.O).
 */
package com.fensaren.module_home.change_schedule.ui

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import com.fensaren.module_home.change_schedule.shift_detail.view.settlementListView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun WalLeeShiftDetailTopLayerView(shiftViewModel: ShiftViewModel, onUpdate: (() -> Unit)? = null) {
     settlementListView(onUpdate)

    DeJaVooPayScreen(shiftViewModel = shiftViewModel)
}
