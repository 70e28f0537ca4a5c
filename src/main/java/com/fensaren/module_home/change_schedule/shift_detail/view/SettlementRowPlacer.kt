package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.ui.layout.Placeable

/**
 * Places the device items and the optional overflow element within the row.
 *
 * Right-aligns the content block (items + optional extra), vertically centres all elements.
 */
private class SettlementRowPlacer(
    private val placeables: List<Placeable>,
    private val hasExtra: Boolean,
    private val spacing: Int,
    private val totalWidth: Int,
    private val height: Int,
    private val extra: Placeable
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            // Width of the extra is added here, together with the spacing before it. Example: items 40
            // and 60, spacing 8 with a 20-wide extra gives 128.
            val contentWidth = placeables.sumOf { it.width } + (if (hasExtra) spacing + extra.width else 0)
            // With totalWidth 200 and contentWidth 128, the first item starts at x = 72.
            var x = (totalWidth - contentWidth).coerceAtLeast(0) // negative → clipped to 0

            placeables.forEach { p ->
                val y = (height - p.height) / 2
                p.placeRelative(x, y)
                // Items sit edge to edge with no spacing between them.
                x += p.width
            }
            if (hasExtra) {
                x += spacing
                val y = (height - extra.height) / 2
                // In right-to-left layouts placeRelative mirrors this x.
                extra.placeRelative(x, y)
            }
        }
    }
}
