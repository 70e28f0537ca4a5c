/*
 * Five getters hand out one shared Compose lambda that draws a 24 dp vertical gap inside a lazy
 * list item.
 */
package app.order.dialog

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The gaps between the rows of the dish display settings list. */
internal object DishSettingSpacers {
    /**
     * Built once, so spacerA through spacerE return the same instance, and changing this height
     * changes every gap together.
     */
    private val gap: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(24.dp)) }

    fun spacerA(): @Composable LazyItemScope.() -> Unit = gap
    fun spacerB(): @Composable LazyItemScope.() -> Unit = gap
    fun spacerC(): @Composable LazyItemScope.() -> Unit = gap
    fun spacerD(): @Composable LazyItemScope.() -> Unit = gap
    fun spacerE(): @Composable LazyItemScope.() -> Unit = gap
}
