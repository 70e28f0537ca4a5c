/*
 * Content-type function that returns null for every item, whatever the input.
 */
package com.fensaren.module_checkout.ui.view.dialog

private object TipsNullContentTypeLambda : (Any?) -> Any? {
    override fun invoke(o: Any?) = null
}
