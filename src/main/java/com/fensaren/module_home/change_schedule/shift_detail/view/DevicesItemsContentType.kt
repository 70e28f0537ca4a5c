/*
 * Maps each index to a content type by passing the item there to the given function.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class DevicesItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: MutableList<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(
            items
                .get(index)
        )
}
