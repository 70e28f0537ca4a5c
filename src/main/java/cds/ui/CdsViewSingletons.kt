/*
 * Keeps one grid-item lambda that renders CdsItem, shared by all grid cells.
 */
package cds.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

object CdsViewSingletons {
    val itemLambda: @Composable LazyGridItemScope.() -> Unit = {
        CdsItem()
    }
}
