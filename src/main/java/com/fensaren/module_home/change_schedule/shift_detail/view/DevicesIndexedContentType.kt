package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * Always returns null, but an out-of-range index still throws from get.
 */
class DevicesIndexedContentType(
    private val items: MutableList<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type is given; the item is only read.
        items
            .get(index)
        return null
    }
}
