package com.fensaren.module_common.ui.view

import android.app.Activity
import androidx.compose.runtime.Composable

/** FilterBtn with its text under the names some callers use (title, label). */
@Composable
fun FilterBtn(
    title: String? = null,
    label: String? = null,
    onClick: () -> Unit,
) {
    FilterBtn(text = title ?: label ?: "", onClick = onClick)
}

/**
 * FilterDateBtn under the names some callers use for the range (startTime / endTime,
 * startMillis / endMillis, epoch milliseconds) and for clearing it (onClear).
 */
@Composable
fun FilterDateBtn(
    activity: Activity? = null,
    startTime: Long? = null,
    endTime: Long? = null,
    startMillis: Long? = null,
    endMillis: Long? = null,
    onConfirm: (String, String) -> Unit,
    onClear: (() -> Unit)? = null,
    onCancel: () -> Unit = {},
) {
    FilterDateBtn(
        activity = activity,
        startDate = startTime ?: startMillis,
        endDate = endTime ?: endMillis,
        onConfirm = onConfirm,
        onCancel = onClear ?: onCancel,
    )
}
