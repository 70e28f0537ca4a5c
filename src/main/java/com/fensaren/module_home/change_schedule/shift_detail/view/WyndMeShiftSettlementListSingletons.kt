/*
 * Keeps two parameterless composable lambdas as fields of one object, so each is built once and
 * the same instance is reused. One calls wyndMeShiftSettlementListView, the other draws a white
 * Close icon.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Composable lambdas of WyndMeShiftSettlementListView.kt, held here so that each
 * [androidx.compose.runtime.ComposableLambda] keeps a stable identity.
 */
@Suppress("PropertyName")
internal object WyndMeShiftSettlementListSingletons {
  @JvmField
  val `lambda-1`: @Composable() () -> Unit = {
      wyndMeShiftSettlementListView()
  }

  /**
   * The "Close" content description is what accessibility services read.
   */
  @JvmField
  val `lambda-2`: @Composable() () -> Unit = {
      Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
  }
}
