package app.order.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * The cart count over the order screen while the cart panel is hidden ([cartState] false) or the
 * order is split: tapping it shows the cart.
 */
@Composable
fun OrderActionBar(cartState: Any?, cartItems: List<ShopCartModel>, splitEnabled: Any?, viewModel: OrderBaseViewModel) {
    val cartShown = (cartState as? MutableState<*>)?.value == true
    val split = splitEnabled == true || (splitEnabled as? MutableState<*>)?.value == true
    if (cartItems.isEmpty() || cartShown && !split) return
    Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomStart) {
        Surface(elevation = 4.dp) {
            TextButton(onClick = { (cartState as? MutableState<Boolean>)?.value = true }) {
                Text("${stringResource(R.string.order_cart_items)}: ${cartItems.sumOf { it.saleNum.value }}")
            }
        }
    }
}

/** The order screen's notice line (errorMessage2), shown over the page until it is cleared. */
@Composable
fun OrderHeader(viewModel: OrderBaseViewModel) {
    val message = viewModel.errorMessage2.value
    if (message.isNullOrBlank()) return
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.TopCenter) {
        Surface(elevation = 4.dp) {
            TextButton(onClick = { viewModel.errorMessage2.value = "" }) { Text(message) }
        }
    }
}

/** A text input dialog while [visible]: [text] is its starting value, [onConfirm] gets what was typed. */
@Composable
fun SearchField(visible: MutableState<Boolean>, text: String, onConfirm: (String) -> Unit) {
    if (!visible.value) return
    val input = remember(text) { mutableStateOf(text) }
    AlertDialog(
        onDismissRequest = { visible.value = false },
        text = {
            OutlinedTextField(value = input.value, onValueChange = { input.value = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
        },
        confirmButton = { TextButton(onClick = { onConfirm(input.value) }) { Text(stringResource(R.string.common_confirm)) } },
        dismissButton = { TextButton(onClick = { visible.value = false }) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** The order's note shown read-only in the field's place ([searchText]: the note). */
@Composable
fun SearchField(modifier: Modifier, searchText: String?) {
    Text(text = searchText.orEmpty(), modifier = modifier.fillMaxWidth(), style = theme.AppTypography.body())
}
