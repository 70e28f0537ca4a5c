/*
 * A suspending wrapper that returns the view model's isIgnoringBatteryOptimizations2 result
 * unchanged.
 */
package com.fensaren.module_home.new_ui

/**
 * Checks ignoring battery optimizations.
 */
class ResumeCheckCoroutine(
    private val viewModel: HomeViewModel
) {

    suspend operator fun invoke(): Boolean {
        return viewModel.isIgnoringBatteryOptimizations2()
    }
}
