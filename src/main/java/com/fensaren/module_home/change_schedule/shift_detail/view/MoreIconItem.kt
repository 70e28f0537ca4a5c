/*
 * Shows the "more" icon as a lazy-list item. Tapping it, without indication, calls
 * updateChecked(true) on the MutableState<Boolean> the caller hands in. That shared state is the
 * only thing the tap changes.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_home.R

class MoreIconItem(
    private val state: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(LazyItemScope: LazyItemScope) {
        Image(
            painterResource(R.drawable.ic_settlement_more_svg),
                "",
                Modifier.clickableNoIndication {
                // Every tap passes true, and nothing in this class sets the state back to false.
                state
                    .updateChecked(
                        true
                    )
            }
        )
    }
}
