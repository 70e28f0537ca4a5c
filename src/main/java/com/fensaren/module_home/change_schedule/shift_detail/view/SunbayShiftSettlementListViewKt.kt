package com.fensaren.module_home.change_schedule.shift_detail.view

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2

// Bottom bar of the shift settlement screen, with its cancel and
// end-batch-settlement buttons.
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun SunbayShiftSettlementListBottomView(onCancel: (() -> Unit)? = null) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the
    // settlement flags set below are shared with the rest of the screen.
    val model: ShiftViewModel = viewModel()
    // The fixed 72dp height holds the 1dp divider plus 16dp spacing, which leaves 55dp for the
    // button row.
    Column(
        Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(72.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Divider(modifier = Modifier
            .fillMaxWidth()
            .height(1.dp), color = AppColors2.dividerColor())
        Row(
            Modifier
                .background(Color.White)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlineButton(
                modifier = Modifier.weight(1f),
                title = stringResource(R.string.common_cancel),
            ) {
                // The caller's callback runs before the list is hidden. When it is null, cancel
                // only hides the list.
                onCancel?.invoke()
                model.setShowSettlementList(false)
            }
            // The end-settlement button only appears when there are unsettled transactions
            if (model.unSettledTransactions().isNotEmpty()) {
                PrimaryButton(
                    modifier = Modifier.weight(1f),
                    title = stringResource(R.string.end_batch_settlement),
                ) {
                    // If any unsettled transaction fails the auth-support check, the click stops
                    // here and the end-settlement confirm flag is left unchanged.
                    if (model.unSettledTransactions().hasUnSupportAuthTransaction()) {
                        ToastUtils.showShort(R.string.need_old_version_batch)
                        return@PrimaryButton
                    }
                    model.showEndSettlementConfirm().value = true
                }
            }
        }
    }
}
