package com.fensaren.module_order.common.view

import kotlin.jvm.internal.Lambda

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLambda(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
