package com.fensaren.module_common.ui.view

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import theme.loadingColor

/**
 * 圆形加载提示框
 */
object CommonCircleLoadingLambda {
    /**
     * 自定义的全局圆形加载提示框
     */
    val circleLoadingLambda: @Composable () -> Unit = {
        CircularProgressIndicator(color = loadingColor())
    }
}
