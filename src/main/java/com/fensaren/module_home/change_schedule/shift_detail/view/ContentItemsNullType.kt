/*
 * Content-type function that returns null for any item, so all items share one type.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

private object ContentItemsNullType : Function1<Any?, Any?> {

    override operator fun invoke(it: Any?): Any? {
        return null
    }
}
