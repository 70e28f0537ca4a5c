/*
 * Shows a spinner inside a dialog whose dismiss callback ignores requests, so callers hide it only
 * by no longer composing it.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

/**
 * 圆形加载状态 无法手动关闭
 */
@Composable
fun CommonCircleLoading() {
    Dialog(
        onDismissRequest = {
            // 不能手动关闭
        }
    ) {
        CircularProgressIndicator()
    }
}
