/*
 * Adapts the form-clearing callback into the confirm dialog's cancel handler and forwards each
 * call to it unchanged.
 */
package com.fensaren.module_order.orderDetail

/**
 * 确认弹窗的取消回调，执行 [clearFormAndWarn]（由 [SubmitErrorHandler] 使用）。
 */
class DismissAction(private val clearFormAndWarn: () -> Unit) : () -> Unit {
    override fun invoke() = clearFormAndWarn()
}
