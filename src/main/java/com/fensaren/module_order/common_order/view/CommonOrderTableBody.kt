package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * The order screen's top bar while its dishes failed to load (errorVisible): the error and a retry
 * that loads the page again.
 */
@Composable
fun CommonOrderTableBody(viewModel: OrderBaseViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(viewModel.errorMessage.value.ifEmpty { stringResource(R.string.order_load_failed) })
        TextButton(onClick = { viewModel.initPage() }) {
            Text(stringResource(R.string.common_retry))
        }
    }
}

/** The same top bar, reached as CommonOrderTableBody.show. */
object CommonOrderTableBody {
    @Composable
    fun show(viewModel: OrderBaseViewModel) = CommonOrderTableBody(viewModel)
}
