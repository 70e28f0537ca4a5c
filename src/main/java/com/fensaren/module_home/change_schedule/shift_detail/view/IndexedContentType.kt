/*
 * Turns a per-item content-type function into a lookup by index over items.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class IndexedContentType(
    private val contentType: ((item: Any?) -> Any?),
    private val items: List<Any>
) :
    (Int) -> Any? {

    override fun invoke(index: Int) = contentType.invoke(items[index])
}
