/*
 * Suspending action that reloads the bar tab list through the view model.
 */
package com.fensaren.module_table.bar_tab

class CreateTabSuspendLambda(
    private val model: BarTabListViewModel,
) {
    suspend fun execute() {
        model.refreshBarTabList()
    }
}
