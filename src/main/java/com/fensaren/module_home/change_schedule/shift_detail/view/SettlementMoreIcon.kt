/*
 * Draws the settlement "more" icon. Tapping it calls setStateFlag with the MutableState held by
 * this object and true.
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

/**
 * The caller supplies the state, so whatever reads that same MutableState elsewhere sees the
 * change after a tap.
 */
internal class SettlementMoreIcon(private val state: MutableState<Boolean>){

    @Composable
    fun drawMoreIcon(lazyItemScope: LazyItemScope)
    {
        Image(painter = painterResource(id = R.drawable.ic_settlement_more_svg), contentDescription = "", modifier = Modifier.clickableNoIndication { setStateFlag(state,true) })
    }
}
