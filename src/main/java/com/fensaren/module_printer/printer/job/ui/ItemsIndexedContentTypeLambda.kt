/*
 * Returns a null content type for each row, after indexing the list so a bad index throws.
 */
package com.fensaren.module_printer.printer.job.ui

internal class ItemsIndexedContentTypeLambda(
    private val items: List<Any>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
