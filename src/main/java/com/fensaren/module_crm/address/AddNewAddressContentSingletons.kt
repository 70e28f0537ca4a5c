/*
 * Holds one shared lazy-list item lambda that draws the address divider.
 */
package com.fensaren.module_crm.address

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object AddNewAddressContentSingletons {
    val composableLambda: @Composable LazyItemScope.() -> Unit = {
        AddNewAddressContentItemLambda.renderItem(this)
    }
}
