/*
 * Maps a list index to a key by applying key to that index's string.
 */
package com.fensaren.module_checkout.ui.view.dialog

private class TipsItemKeyLambda(
    private val key: (String) -> String,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
