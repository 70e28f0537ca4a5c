/*
 * Draws a 40dp transparent header row for an order history tab that shows either filter controls
 * with a search button or a search field, chosen by the view model's search-mode flag. Because
 * getSearchMode().value is read during composition, flipping that flag recomposes the row into the
 * other layout. The search button only sets the flag, while closing the search field clears the
 * text, unsets the flag and reruns searchOrders with an empty query.
 */
package instore.history.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel
import history.filtersearch.ui.SearchButton
import history.filtersearch.ui.SearchView

@Composable
fun GalneVelTabView(viewModel: GalneVelViewModel) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),

        color = Color.Transparent
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Filter row when not searching, search field otherwise
            if (!viewModel.getSearchMode().value) {
                GalneVelFilter(viewModel)
                // The weighted spacer takes all leftover width, pushing SearchButton to the
                // trailing edge; the 12dp spacedBy gaps still apply on both sides of it.
                Spacer(
                    Modifier.weight(1f),
                )
                SearchButton(onClick = { viewModel.getSearchMode().value = true })
            } else {
                // The view model's text state is handed over directly, so the field shows whatever
                // the view model holds, and each edit is passed on to searchOrders.
                SearchView(
                    placeholder = "Order ID/Table/Meal Number",
                    text = viewModel.getSearchText(),
                    onTextChange = { viewModel.searchOrders(it) },
                    onClick = {
                        viewModel.getSearchText().value = ""
                        viewModel.getSearchMode().value = false
                        viewModel.searchOrders("")
                    }
                )
            }
        }
    }

}
