/*
 * Provides two fixed composable button labels, "No" and "Yes", drawn as Text in the app's button
 * style and recoloured to the primary text colour.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import theme.AppColors
import theme.AppTypography

object SplitBillByAAConfirmDialogSingletons {
	/**
	 * Held as object vals, so each read returns the same lambda instance instead of a new one.
	 */
	val lambda_1: @Composable RowScope.() -> Unit = {
		Text(
			text = "No",
			style = AppTypography.buttonTextStyle().copy(
				color = AppColors.textPrimary()
			)
		)
	}
	val lambda_2: @Composable RowScope.() -> Unit = {
		Text(
			text = "Yes",
			style = AppTypography.buttonTextStyle().copy(
				color = AppColors.textPrimary()
			)
		)
	}
}
