/*
 * Keeps composable content as lambda values in an object, so each value is created once and can be
 * passed to slot parameters as is. The list content delegates to deJaVooTopView, and the rest draw
 * a white close mark, a close icon or a localized label.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.fensaren.module_home.R
import theme.AppTypography

internal object DeJaVooShiftSettlementComposables {
    val listContentLambda: @Composable () -> Unit = {
        deJaVooTopView()
    }

    val closeGlyphLambda: @Composable () -> Unit = {
        Text("✕", color = Color.White, fontSize = 20.sp)
    }

    val closeGlyphAltLambda: @Composable () -> Unit = {
        Text("✕", color = Color.White, fontSize = 20.sp)
    }

    /**
     * The RowScope receiver lets this fill slots typed as row content, such as Material button
     * content.
     */
    val gotItLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.got_it), style = AppTypography.buttonStyle().copy(color = Color.White))
    }

    val closeIconLambda: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
    }
}
