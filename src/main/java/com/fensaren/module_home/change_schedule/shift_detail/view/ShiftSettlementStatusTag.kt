/*
 * Draws a small rounded tag for a transaction settlement status, white caption text on a colored
 * background. Two independent when expressions map the same status string, one to a background
 * color and one to a localized label. Any status missing from a mapping gets the default color,
 * the raw string as its label, or both.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun ShiftSettlementStatusTag(status: String) {
    // Matching is exact and case-sensitive; for example, "Refunded" misses every branch and gets
    // the default color.
    val bgColor = when (status) {
        "refunded" -> {
            AppColors.statusRefunded()
        }
        "auth" -> {
            AppColors.statusAuth()
        }
        "sale" -> {
            AppColors.statusSale()
        }
        "settled" -> {
            AppColors.statusSettled()
        }
        "voided" -> {
            AppColors.statusVoided()
        }
        else -> {
            AppColors.statusDefault()
        }
    }

    val statusStringResource = when (status) {
        "refunded" -> {
            stringResource(id = R.string.transaction_refunded)
        }
        "auth" -> {
            stringResource(id = R.string.transaction_auth)
        }
        "captured" -> {
            stringResource(id = R.string.transaction_captured)
        }
        "sale" -> {
            stringResource(id = R.string.transaction_sale)
        }
        "settled" -> {
            stringResource(id = R.string.transaction_settled)
        }
        "voided" -> {
            stringResource(id = R.string.transaction_voided)
        }
        else -> {
            // An unrecognised status is shown verbatim instead of being looked up in the string
            // resources.
            status
        }
    }

    Box(
        modifier = Modifier
            .height(24.dp)
            .clip(AppShapes.tag())
            .background(bgColor),
        contentAlignment = Alignment.Center
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 8.dp),
            text = statusStringResource,
            style = AppTypography.caption().copy(
                color = Color.White
            )
        )
    }
}
