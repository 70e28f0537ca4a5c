/*
 * Two overlays of the order screen, each drawn only while a Compose state flag of
 * OrderBaseViewModel is true: a dimmed spinner layer while isLoading holds, and a search dialog
 * while searchOrderVisible holds. Each reads its flag's value inside the composable, so the
 * overlay appears or vanishes when the view model flips it.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/** A dimmed, touch-blocking layer with a spinner over the order screen while it loads (isLoading). */
@Composable
fun CommonOrderOverlay(viewModel: OrderBaseViewModel) {
    // Returning early keeps the layer out of the composition entirely rather than drawing it
    // transparent.
    if (!viewModel.isLoading.value) return
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

/**
 * The dish search panel of the order screen (searchOrderVisible): the keyword typed filters the dish
 * list (searchDish); closing it keeps the filtered list.
 */
@Composable
fun CommonOrderSidebar(viewModel: OrderBaseViewModel) {
    if (!viewModel.searchOrderVisible.value) return
    // Dismissing and confirming both only reset searchOrderVisible; neither clears customerName
    // nor calls searchDish again, which is why the filtered list stays.
    AlertDialog(
        onDismissRequest = { viewModel.searchOrderVisible.value = false },
        title = { Text(stringResource(R.string.order_search_dish)) },
        text = {
            Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                // Each keystroke stores the whole text and reruns searchDish with it, so the list
                // follows the field letter by letter; an emptied field searches with an empty
                // keyword.
                OutlinedTextField(
                    value = viewModel.customerName.value,
                    onValueChange = {
                        viewModel.customerName.value = it // the keyword filterDishes applies again
                        viewModel.searchDish(it)
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.searchOrderVisible.value = false }) {
                Text(stringResource(R.string.common_confirm))
            }
        },
    )
}
