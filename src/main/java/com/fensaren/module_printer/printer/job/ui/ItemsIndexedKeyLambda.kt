/*
 * Turns a two-argument key function into a per-index row key by passing it the index and that
 * item.
 */
package com.fensaren.module_printer.printer.job.ui

internal class ItemsIndexedKeyLambda(
    private val key: Function2<Int, Any, Any>,
    private val items: List<Any>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }
}
