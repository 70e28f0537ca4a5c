package com.fensaren.module_order.common.model

/**
 * What follows a bar tab's pre-auth increase, under the cart menu's names: [onSpeicalSuccess] runs
 * with the amount authorised, [onHandler] when the increase is left, [onSuccess] the event it came from.
 */
fun BarTabAfterIncreasePreAuthOperationModel(
    onSpeicalSuccess: (Long?) -> Unit,
    onHandler: (Long?) -> Unit,
    onSuccess: String,
) = BarTabAfterIncreasePreAuthOperationModel(
    successOperation = { onSpeicalSuccess(it) },
    cancelOperation = { onHandler(it) },
    srcEvent = onSuccess,
)
