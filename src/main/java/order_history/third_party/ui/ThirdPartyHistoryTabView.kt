/*
 * Lays out a 40dp toolbar that switches on the view model's isExpanded flag. Collapsed, it shows
 * the filter controls with the search button pushed to the right edge; expanded, the whole row
 * becomes a search field.
 */
package order_history.third_party.ui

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
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel
import history.filtersearch.ui.SearchButton
import history.filtersearch.ui.SearchView

@Composable
fun TabView(viewModel: ThirdPartyHistoryViewModel) {
    // 工具栏
    Surface(modifier = Modifier.fillMaxWidth().height(40.dp), color = Color.Transparent) {
        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {

            if (!viewModel.isExpanded.value) {

                FilterView(viewModel)

                // The weighted spacer takes all leftover width, which pushes the search button to
                // the end of the row.
                Spacer(modifier = Modifier.weight(1f))

                SearchButton {
                    viewModel.isExpanded.value = true
                }

            } else {
                // Closing clears searchText, collapses back to the filter row, and passes an empty
                // query to updateSearchText so the view model is told of the cleared text as well
                // as the state value.
                SearchView("Pickup/Takeout Number, customer name/phone number, Order ID", viewModel.searchText, onSearchChanged = {
                    viewModel.updateSearchText(it)
                }, onClose = {
                    viewModel.searchText.value = ""
                    viewModel.isExpanded.value = false
                    viewModel.updateSearchText("")
                })
            }
        }
    }
}
