/*
 * Builds the right-hand pane for one shift. It shows a centred "not started" message when no shift
 * is given. Otherwise the shift's detail takes all spare height and a button row sits below it.
 * The end-shift button depends on the model's own is_end flag, while isOngoingShift only decides
 * whether the end cash appears in the detail.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.ShiftDetailView
import theme.AppTypography

/**
 * Right pane of the shift management screen: the shift's detail, then "end shift" (onActionClick)
 * for an open shift and "print" (onCompleteClick) for any shift.
 */
@Composable
fun ShiftDetailPage(
    shiftItem: ShiftInfoItemModel?,
    isOngoingShift: Boolean,
    onActionClick: () -> Unit,
    onCompleteClick: () -> Unit,
) {
    // With no shift the function returns before the button row, so neither callback can be
    // triggered.
    if (shiftItem == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = stringResource(R.string.shift_not_started), style = AppTypography.body())
        }
        return
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // weight(1f) gives the detail view the height left after the button row, which keeps the
        // buttons on screen however long the detail is.
        Box(modifier = Modifier.weight(1f)) {
            // The end cash is hidden for the ongoing shift: isOngoingShift true gives showEndCash
            // false.
            ShiftDetailView(shiftItem, 0.dp, showEndCash = !isOngoingShift)
        }
        // spacedBy(12.dp, Alignment.End) packs the buttons against the right edge, 12dp apart,
        // with print always left of end shift.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        ) {
            OutlinedButton(onClick = onCompleteClick, modifier = Modifier.testTag("shift_print")) {
                Text(text = stringResource(R.string.shift_end_done_print_shift))
            }
            // A shift whose is_end is already true gets only the print button.
            if (!shiftItem.is_end) {
                Button(onClick = onActionClick, modifier = Modifier.testTag("shift_end")) {
                    Text(text = stringResource(R.string.shift_ending_shift))
                }
            }
        }
    }
}
