/*
 * Swaps the tab-exists dialog for the create-tab dialog on the shared view model.
 */
package com.fensaren.module_table.bar_tab

class ShowRetryPromptLambda(
    private val model: BarTabListViewModel,
) : () -> Unit {
    override fun invoke() {
        model.tabExistDialog.value = false
        model.createTabDialog.value = true
    }
}
