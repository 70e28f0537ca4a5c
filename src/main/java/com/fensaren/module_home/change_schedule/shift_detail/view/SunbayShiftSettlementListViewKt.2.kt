package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppTypography

/**
 * Reading value during composition makes the caller recompose when it changes.
 */
fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun SunbayShiftSettlementListHeaderView() {
    // Resolves the ShiftViewModel scoped to the nearest ViewModelStoreOwner, so every composable
    // under that owner reads the same keys.
    val vm: ShiftViewModel = viewModel()

    // One cell per entry in hiddenBreakdownKeys, each of which must be a String or the cast
    // throws; an empty list leaves a blank bar. With three keys, weights 0.5, 1, 1 give widths of
    // 20%, 40%, 40%.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(AppColors2.headerBackgroundColor()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The first column takes half the width of each of the others.
        repeat(vm.hiddenBreakdownKeys.size) { index ->
            Text(
                text = vm.hiddenBreakdownKeys[index] as String,
                modifier = Modifier.padding(start = 12.dp).weight(if (index == 0) 0.5f else 1f),
                color = AppColors2.headerTextColor(),
                textAlign = TextAlign.Start,
                style = AppTypography.headerTextStyle()
            )
        }
    }
}
