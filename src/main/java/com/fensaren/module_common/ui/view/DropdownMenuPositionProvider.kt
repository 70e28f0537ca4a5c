/*
 * Positions a dropdown popup next to its anchor. The x position is chosen from an ordered list of
 * candidates that depends on layout direction, and y from a list of vertical candidates. In each
 * list the first value that keeps the popup fully inside the window wins; for y it must also stay
 * within the vertical margin. The resulting popup rectangle is passed to onPositionCalculated
 * together with the anchor bounds, and then the offset is returned. Equality and hashing cover all
 * three constructor values.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.max

class DropdownMenuPositionProvider(
    contentOffset: DpOffset,
    density: Density,
    onPositionCalculated: (IntRect, IntRect) -> Unit
) : PopupPositionProvider {
    val contentOffset: DpOffset
    val density: Density
    val onPositionCalculated: (IntRect, IntRect) -> Unit

    init {
        this.contentOffset = contentOffset
        this.density = density
        this.onPositionCalculated = onPositionCalculated
    }

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        var x: Int
        // Margin and offsets are converted to whole pixels with the stored density on every call.
        val verticalMargin = with(density) { dropdownMenuVerticalMargin().roundToPx() }
        val contentOffsetX = with(density) { contentOffset.x.roundToPx() }
        val contentOffsetY = with(density) { contentOffset.y.roundToPx() }
        // The x candidates are: aligned to the anchor's left edge plus the offset, aligned to its
        // right edge, or flush with the window's right edge.
        val tooltipAreaX = anchorBounds.left + contentOffsetX
        var tooltipAreaX2 =
            (anchorBounds.right - contentOffsetX) - popupContentSize.width // 右对齐(对齐锚点按钮的右边)
        val tooltipAreaX3 = windowSize.width - popupContentSize.width
        // For LTR, left alignment is tried first, and the third candidate becomes 0 when the
        // anchor starts left of the window. For RTL, the first two are swapped, and the third is 0
        // while the anchor's right edge lies inside the window.
        val tooltipAreaX4 = if (layoutDirection == LayoutDirection.Ltr) {
            listOf(
                tooltipAreaX,
                tooltipAreaX2,
                if (anchorBounds.left < 0) 0 else tooltipAreaX3
            )
        } else {
            listOf(
                tooltipAreaX2,
                tooltipAreaX,
                if (anchorBounds.right <= windowSize.width) 0 else tooltipAreaX3
            )
        }
        // Example (LTR): window 1080, popup 400, anchor 800..1000, offset 0. Then 800+400 exceeds
        // 1080, but 600 fits, so x=600. If no candidate fits, x keeps the right-aligned value.
        val firstOrNull: Int? = tooltipAreaX4.firstOrNull {
            it >= 0 && it + popupContentSize.width <= windowSize.width
        }
        if (firstOrNull != null) {
            tooltipAreaX2 = firstOrNull
        }
        x = tooltipAreaX2
        val belowAnchorY = anchorBounds.bottom + contentOffsetY
        // The fallback y places the popup directly above the anchor, minus the offset.
        var y = anchorBounds.top - contentOffsetY - popupContentSize.height
        // The y candidates are tried in order: below the anchor (never above the margin), above
        // it, centred on the anchor's top edge, then pinned to the window bottom less the margin.
        val listOf = listOf(
            max(belowAnchorY, verticalMargin),
            y,
            anchorBounds.top - (popupContentSize.height / 2), // 中心位置
            windowSize.height - popupContentSize.height - verticalMargin
        )
        val firstOrNull2: Int? = listOf.firstOrNull {
            it >= verticalMargin && it + popupContentSize.height <= windowSize.height - verticalMargin
        }
        // When no candidate fits within the margins, y stays at the above-anchor value, which can
        // be negative.
        if (firstOrNull2 != null) {
            y = firstOrNull2
        }

        onPositionCalculated(
            anchorBounds,
            IntRect(
                left = x, top = y, right = popupContentSize.width + x,
                bottom = popupContentSize.height + y
            )
        )
        return IntOffset(
            x = x,
            y = y
        )
    }

    /**
     * The lambda is compared with !=, so passing a different function instance makes two providers
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DropdownMenuPositionProvider) {
            return false
        }
        if (this.contentOffset != other.contentOffset) {
            return false
        }
        if (this.density != other.density) {
            return false
        }
        if (this.onPositionCalculated != other.onPositionCalculated) {
            return false
        }
        return true
    }

    /**
     * Combines the same three fields that equals compares, using multiplier 31, keeping hashCode
     * consistent with equals.
     */
    override fun hashCode(): Int {
        return (((this.contentOffset.hashCode() * 31) + this.density.hashCode()) * 31) + this.onPositionCalculated.hashCode()
    }

    override fun toString(): String {
        return "DropdownMenuPositionProvider(contentOffset=" + this.contentOffset + ", density=" + this.density + ", onPositionCalculated=" + this.onPositionCalculated + ')'
    }
}
