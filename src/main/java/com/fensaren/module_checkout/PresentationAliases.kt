package com.fensaren.module_checkout

import androidx.compose.runtime.Composable
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_common.ui.base.BaseActivity

/** Shows [screen2View] on the display [screenId] (a customer display). */
fun BaseActivity.initPresentation(screenId: Int, displaySetting: DisplaySetting? = null, screen2View: @Composable () -> Unit) =
    initPresentation(displayId = screenId, displaySetting = displaySetting, screen2View = screen2View)
