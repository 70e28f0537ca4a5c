/*
 * Defines the fixed "No" and "Yes" button-label slots for the reset split bill confirm dialog.
 * Both use the shared button text style, recoloured with the shared button text color.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import theme.AppColors2
import theme.AppTypography

/**
 * As object-level vals, each label lambda is built once and then reused on every composition.
 */
internal object ResetSplitBillConfirmDialogSingletons {
  internal val lambda1: @Composable RowScope.() -> Unit = {
    Text(text = "No", style =
        AppTypography.buttonTextStyle().copy(color = AppColors2.buttonTextColor())
    )
  }

  internal val lambda2: @Composable RowScope.() -> Unit = {
    Text(text = "Yes", style =
        AppTypography.buttonTextStyle().copy(color = AppColors2.buttonTextColor())
    )
  }
}
