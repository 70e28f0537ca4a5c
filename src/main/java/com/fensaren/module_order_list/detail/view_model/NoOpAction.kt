/*
 * A function object that does nothing when called, visible only in this file.
 */
package com.fensaren.module_order_list.detail.view_model

private object NoOpAction : () -> Unit {
    override fun invoke() { }
}
