/*
 * Dismisses the tab-exists dialog and sets the loading flag to true.
 */
package com.fensaren.module_table.bar_tab

class ShowConfirmDialogLambda(
    private val model: BarTabListViewModel,
) : () -> Unit {
    override fun invoke() {
        model.tabExistDialog.value = false
        model.loading.value = true
    }
}
