/*
 * Maps a list index to a content type by passing that index's string to contentType.
 */
package com.fensaren.module_checkout.ui.view.dialog

private class TipsItemContentTypeLambda(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
