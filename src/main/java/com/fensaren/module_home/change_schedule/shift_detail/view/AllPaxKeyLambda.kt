/*
 * Turns a per-item key function into a per-index one by looking up items[index] first.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

private class AllPaxKeyLambda(private val key: (Any?) -> Any?, private val items: List<Any?>) :
	Function1<Int, Any?> {
	override operator fun invoke(index: Int): Any? {
        return key(items[index])
	}
}
