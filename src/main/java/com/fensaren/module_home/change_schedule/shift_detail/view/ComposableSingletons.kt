package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_home.R
import theme.AppTypography

/**
 * Composable lambdas cached as singletons so they are not recreated on recomposition.
 */

internal object ComposableSingletons {
    /**
     * Cached composable for the shift settlement list top view
     */
    val shiftListLambda: @Composable () -> Unit = {
        SunbayShiftSettlementListTopView()
    }

    /**
     * Cached composable for the close icon
     */
    val closeIconLambda: @Composable () -> Unit = {
        Text(
            text = "✕",
            color = Color.White,
            fontSize = 20.sp,
        )
    }

    /**
     * Cached composable for "Got It" button content
     */
    val gotItButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.got_it),
            style = AppTypography.button.copy(color = Color.White),
        )
    }

    /**
     * Cached composable for dismiss icon button
     */
    val dismissIconLambda: @Composable () -> Unit = {
        Text(
            text = "✕",
            color = Color.White,
            fontSize = 20.sp,
        )
    }

    /**
     * Cached composable for pay device list with padding (12.dp)
     */
    val paddedBoxLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(12.dp)) {
            // Shows the fixed sample device list, and taps do nothing because the click handler is
            // empty. fillMaxWidth applies inside the 12.dp padding, so the list is 24.dp narrower
            // than the Box's parent.
            PayDeviceListContent(
                deviceList = PayDeviceSampleData.sampleDevices,
                onDeviceClick = {},
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    /**
     * Cached composable for pay device list with small padding (8.dp)
     */
    val smallPaddedBoxLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(8.dp)) {
            // Same content as paddedBoxLambda apart from the 8.dp padding, so the list is 16.dp
            // narrower than the parent. Content changes belong in both lambdas.
            PayDeviceListContent(
                deviceList = PayDeviceSampleData.sampleDevices,
                onDeviceClick = {},
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
