/*
 * Draws the settlement "more" icon; a tap calls setFlagSet(true) on the shared showState, so
 * anything reading that state sees the change. Both overloads draw the same drawable with the same
 * click action, so a change to the icon or its action has to be made in both.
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

class ShiftSettlementMoreIconItem(
    private val showState: MutableState<Boolean>
) {
    /** The same icon where no item scope is passed (the icon doesn't use it). */
    @Composable
    fun drawMoreIcon() {
        Image(
            painter = painterResource(R.drawable.ic_settlement_more_svg), contentDescription = "",
            modifier = Modifier.clickableNoIndication(onClick = { showState.setFlagSet(true) })
        )
    }

    /**
     * This overload fits LazyListScope item content; it behaves exactly like the one without a
     * scope.
     */
    @Composable
    fun drawMoreIcon(itemScope: LazyItemScope) {
        val painter = painterResource(R.drawable.ic_settlement_more_svg)
        Image(
            painter = painter, contentDescription = "",
            modifier = Modifier.clickableNoIndication(onClick = {
                showState.setFlagSet(true)
            })
        )
    }
}
