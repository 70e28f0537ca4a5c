package com.fensaren.module_home.change_schedule.shift_detail.view

/** Callback: forwards the overflow icon click. */
private class OverflowClickCallback(
    private val onClick: () -> Unit
) : () -> Unit {

    /**
     * Each call goes straight to onClick, unchanged.
     */
    override fun invoke() {
        onClick()
    }
}
