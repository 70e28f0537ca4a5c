/*
 * Content-type function that ignores its argument and returns null for every item.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

object DeviceItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
