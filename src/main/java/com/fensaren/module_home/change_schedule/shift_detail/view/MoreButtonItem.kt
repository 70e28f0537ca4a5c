/*
 * Shows the "more" icon. A tap sets the shared state to true through OpenMenuAction, with no press
 * indication. Because of remember(state), one action instance is kept across recompositions, and a
 * new one is made only when a different state object is passed in.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_home.R

class MoreButtonItem(val state: MutableState<Boolean>) {
	@Composable
	fun renderMoreButton(itemScope: LazyItemScope) {
		Image(
			painter = painterResource(id = R.drawable.ic_settlement_more_svg),
			contentDescription = "",
			modifier = Modifier
				.clickableNoIndication(
					onClick = remember(state) { OpenMenuAction(state) }
				)
		)
	}
}
