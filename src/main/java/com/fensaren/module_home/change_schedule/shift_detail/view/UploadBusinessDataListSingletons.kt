package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable

/**
 * Composable lambdas of UploadBusinessDataListView.kt, held here so that each
 * [androidx.compose.runtime.ComposableLambda] keeps a stable identity.
 */
@Suppress("PropertyName")
internal object UploadBusinessDataListSingletons {
  /**
   * Calls the top-level view with no arguments and captures nothing, so one shared instance serves
   * every use.
   */
  @JvmField
  val `lambda-1`: @Composable() () -> Unit = {
      uploadBusinessDataListView()
  }
}
