/*
 * Two print dialogs for an order, both built on the material AlertDialog. PrintTagDialog only
 * routes taps to its four callbacks. ShopDishListDialog keeps a local list of picked dishes that
 * the rows and checkboxes toggle, and it hands a copy of that list to onConfirm. Neither dialog
 * hides itself, so the caller must stop composing it to close it.
 */
package printing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.heightIn
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.module_order.R

/**
 * Closing the table's dining: print the order ([onConfirm]), print a chosen dish list
 * ([onPrintDishList]) or close the order ([onCancel]).
 */
@Composable
fun PrintTagDialog(onConfirm: () -> Unit, onPrintDishList: () -> Unit, onCancel: () -> Unit, onDismiss: () -> Unit) {
    // A tap outside, a back press and the cancel button all call onDismiss, while the confirm slot
    // holds close dining and calls onCancel, so onCancel is not a plain dismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Column {
                TextButton(onClick = onConfirm) { Text(stringResource(R.string.common_print)) }
                TextButton(onClick = onPrintDishList) { Text(stringResource(R.string.order_print_dish_list)) }
            }
        },
        confirmButton = { TextButton(onClick = onCancel) { Text(stringResource(R.string.order_close_dining)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** Picks dishes of the order to print; [onConfirm] gets the picked ones. */
@Composable
fun ShopDishListDialog(dishList: List<DishesItem>, onConfirm: (List<DishesItem>) -> Unit, onDismiss: () -> Unit) {
    // Keyed on dishList: a new list instance resets the picks to empty, and the same instance
    // keeps them across recompositions. Membership uses equals, so two equal items in dishList are
    // checked and unchecked together.
    val picked = remember(dishList) { mutableStateListOf<DishesItem>() }
    // Confirm passes picked.toList(), a snapshot in the order the dishes were picked, and it may
    // be empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp)) {
                // Rows have no key, so they are tracked by position. A row tap toggles the dish:
                // remove returns false only when the dish was not picked, and only then is it
                // added.
                items(dishList) { dish ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().clickable { if (!picked.remove(dish)) picked.add(dish) },
                    ) {
                        // The checkbox sets the state from the value it is given rather than
                        // flipping it. Both the checkbox and the row edit the same list, so they
                        // stay in step.
                        Checkbox(checked = dish in picked, onCheckedChange = { if (it) picked.add(dish) else picked.remove(dish) })
                        // The quantity follows an x, for example "x2" after the dish name.
                        Text("${dish.spuName} x${dish.quantity}")
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(picked.toList()) }) { Text(stringResource(R.string.common_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
