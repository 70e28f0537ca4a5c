package printer.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_order.R
import com.fensaren.data.order.model.detail_v2.DishesItem

/*
 * The order detail's print choices under the names the to-confirm view uses.
 */

/**
 * What to print for the order: the order itself ([onConfirm]), chosen dishes ([onSelectDish]) or
 * its dish labels ([onSelectTag]); [onCancel] closes it.
 */
@Composable
fun PrintMenu(onConfirm: () -> Unit, onSelectDish: () -> Unit, onSelectTag: () -> Unit, onCancel: () -> Unit) {
    AlertDialog(
        onDismissRequest = onCancel,
        text = {
            Column {
                TextButton(onClick = onConfirm) { Text(stringResource(R.string.common_print)) }
                TextButton(onClick = onSelectDish) { Text(stringResource(R.string.order_print_dish_list)) }
                TextButton(onClick = onSelectTag) { Text(stringResource(R.string.print_tag)) }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onCancel) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** Picks the dishes to print from [items]. */
@Composable
fun DishPicker(items: List<DishesItem>, onConfirm: (List<DishesItem>) -> Unit, onCancel: () -> Unit) =
    printing.ShopDishListDialog(dishList = items, onConfirm = onConfirm, onDismiss = onCancel)
