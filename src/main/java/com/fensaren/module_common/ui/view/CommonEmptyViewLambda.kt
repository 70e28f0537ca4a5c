package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable

/**
 * 空视图
 */
object CommonEmptyViewLambda {
    /**
     * 自定义的全局空视图，不绘制任何内容
     */
    val emptyViewLambda: @Composable () -> Unit = {
    }
}
