package com.fensaren.module_common.ui.view

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable

/**
 * A bottom-sheet state with its change check named confirmStateChange. A check that refuses
 * HalfExpanded makes the sheet skip that stop, so showing it opens it fully.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun rememberModalBottomSheetState(
    initialValue: ModalBottomSheetValue,
    confirmStateChange: (ModalBottomSheetValue) -> Boolean,
): ModalBottomSheetState = androidx.compose.material.rememberModalBottomSheetState(
    initialValue = initialValue,
    confirmValueChange = confirmStateChange,
    skipHalfExpanded = !confirmStateChange(ModalBottomSheetValue.HalfExpanded),
)

/** Moves the sheet to target with the library's public moves: Hidden hides it, the others show it. */
@OptIn(ExperimentalMaterialApi::class)
suspend fun ModalBottomSheetState.animateTo(target: ModalBottomSheetValue) {
    if (target == ModalBottomSheetValue.Hidden) hide() else show()
}
