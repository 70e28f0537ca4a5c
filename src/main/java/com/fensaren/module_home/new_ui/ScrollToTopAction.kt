/*
 * Callback that scrolls the home fragment's shift view model back to position 0.
 */
package com.fensaren.module_home.new_ui

class ScrollToTopAction(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.shiftViewModel.scrollToPosition(0)
    }
}
