/*
 * Creates a bar tab named by the view model's current tabName.
 */
package com.fensaren.module_table.bar_tab

class ConfirmCreateTabSuspendLambda(
    private val model: BarTabListViewModel,
) {
    suspend fun execute() {
        model.createBarTab(model.tabName.value)
    }
}
