/*
 * Keeps five composable lambdas as fields of one object, so each is built once and the same
 * instance is reused rather than a new lambda per use. None takes parameters, so any caller can
 * pass them straight into a composable slot. Only lambda-4 has a RowScope receiver and reads a
 * string resource.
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

/**
 * Composable lambdas of WalLeeShiftSettlementListView.kt, held here so that each
 * [androidx.compose.runtime.ComposableLambda] keeps a stable identity.
 */
@Suppress("PropertyName")
internal object WalLeeShiftSettlementListSingletons {
  @JvmField
  val `lambda-1`: @Composable() () -> Unit = {
      settlementListTopView()
  }

  /**
   * Draws a white ✕ character at 20 sp as text rather than as a vector icon.
   */
  @JvmField
  val `lambda-2`: @Composable() () -> Unit = {
      Text(text="✕", color=Color.White, fontSize=20.sp)
  }

  /**
   * Same content as lambda-2, but a separate instance with its own identity.
   */
  @JvmField
  val `lambda-3`: @Composable() () -> Unit = {
      Text(text="✕", color=Color.White, fontSize=20.sp)
  }

  // Content of the confirm button
  @JvmField
  val `lambda-4`: @Composable() RowScope.() -> Unit = {
      Text(text=stringResource(R.string.got_it), style=AppTypography.defaultStyle().copy(color=Color.White))
  }

  /**
   * The "Close" content description is the label accessibility services read for this icon.
   */
  @JvmField
  val `lambda-5`: @Composable() () -> Unit = {
      Icon(imageVector=Icons.Default.Close, contentDescription="Close", tint=Color.White)
  }
}
