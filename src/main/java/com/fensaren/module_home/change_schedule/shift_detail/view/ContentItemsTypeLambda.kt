/*
 * Adapts an item-based content-type function to an index-based one: the index picks the item from
 * items, and contentType is asked for that item's type.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

private class ContentItemsTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
	Function1<Int, Any?> {
	override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
	}
}
