/*
 * Closes the tab-exists dialog and opens the create-tab dialog on the view model.
 */
package com.fensaren.module_table.bar_tab

class HidePreAuthLoadingLambda(
    private val model: BarTabListViewModel,
) : () -> Unit {
    override fun invoke() {
        model.tabExistDialog.value = false
        model.createTabDialog.value = true
    }
}
