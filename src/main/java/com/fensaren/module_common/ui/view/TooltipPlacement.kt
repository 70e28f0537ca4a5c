package com.fensaren.module_common.ui.view

/**
 * Tooltip placement values; LEFT is the only one declared here.
 */
enum class TooltipPlacement {
    LEFT
}
