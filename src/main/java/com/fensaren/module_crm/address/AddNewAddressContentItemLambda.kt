/*
 * Draws a full-width divider one dp high in the app's divider colour, as an item in a lazy list.
 */
package com.fensaren.module_crm.address

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.view.CommonDivider
import theme.AppColors

internal object AddNewAddressContentItemLambda {
    @Composable
    fun renderItem(scope: LazyItemScope) {
        CommonDivider(modifier = Modifier
            .fillMaxWidth()
            .height(1.dp), color = AppColors.divider())
    }
}
