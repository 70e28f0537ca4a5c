/*
 * Wraps Material's ModalBottomSheetLayout with one remembered sheet state and coroutine scope, and
 * hands both to the sheet content and the screen content so either side can open or close the
 * sheet. A back press hides the sheet, but only while it is fully expanded. The expandSheet
 * extension opens a sheet state fully.
 */
package com.fensaren.module_common.ui.view

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.contentColorFor
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@ExperimentalMaterialApi
@Composable
fun CommonModalBottomSheetLayout(
	modifier: Modifier = Modifier,
	value: ModalBottomSheetValue = ModalBottomSheetValue.Hidden,
	confirmValueChange: ((ModalBottomSheetValue) -> Boolean)? = null,
	backgroundColor: Color = MaterialTheme.colors.surface,
	contentColor: Color = contentColorFor(backgroundColor = backgroundColor),
	sheetContent: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
	content: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
) {
	// Without a custom check, the half-expanded state is never accepted
	val state = rememberModalBottomSheetState(
		initialValue = value,
		confirmStateChange = confirmValueChange ?: { it != ModalBottomSheetValue.HalfExpanded },
	)

	val scope = rememberCoroutineScope()
	// While the sheet is Hidden the handler is disabled, so back presses reach any other handlers
	// instead.
	BackHandler(
		enabled = state.currentValue == ModalBottomSheetValue.Expanded
	) {
		// hide() suspends for its animation, so it runs in the remembered scope rather than in the
		// callback.
		scope.launch { state.hide() }
	}

	val sheetShape = RoundedCornerShape(
		topStart = 12.dp,
		topEnd = 12.dp,
		bottomEnd = 0.dp,
		bottomStart = 0.dp
	)
	ModalBottomSheetLayout(
		sheetContent = { sheetContent(state, scope) },
		modifier = modifier,
		sheetState = state,
		sheetShape = sheetShape,
		sheetElevation = 0.dp,
		sheetBackgroundColor = backgroundColor,
		sheetContentColor = contentColor
	) {
		content(state, scope)
	}
}

@OptIn(ExperimentalMaterialApi::class)
suspend fun ModalBottomSheetState.expandSheet() {
	// Suspends until the sheet reaches Expanded, so call it from a coroutine such as the scope
	// passed to the lambdas.
	animateTo(ModalBottomSheetValue.Expanded)
}
