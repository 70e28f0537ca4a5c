/*
 * Closes the tab-exists dialog and turns on the loading indicator.
 */
package com.fensaren.module_table.bar_tab

class ShowConfirmDialogAltLambda(
    private val model: BarTabListViewModel,
) : () -> Unit {
    override fun invoke() {
        model.tabExistDialog.value = false
        model.loading.value = true
    }
}
