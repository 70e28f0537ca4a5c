/*
 * Maps a list index to a content type by applying the given function to that item.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

class DeviceItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return contentType.invoke(items[it])
    }
}
