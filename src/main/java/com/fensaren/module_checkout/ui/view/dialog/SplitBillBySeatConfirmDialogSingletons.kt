/*
 * Supplies composable "No" and "Yes" labels for a button row, each using the shared button text
 * style with its colour replaced by the primary text colour.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import theme.AppColors
import theme.AppTypography

object SplitBillBySeatConfirmDialogSingletons {
	/**
	 * Object-level vals are built once, so callers always receive one stable lambda.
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
