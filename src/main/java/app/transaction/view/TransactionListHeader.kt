/*
 * Draws the 48dp header row of a transaction table: a horizontally scrolling strip of column
 * titles, followed by a fixed 56dp blank column at the end. The caller supplies the scroll state,
 * so it can share that state with rows below and scroll them together. Each title's width and
 * behaviour come from its position in the list. Position 1 becomes a tappable time column that
 * reads the sort order held in TransactionTipsViewModel and toggles it between "asc" and "desc".
 */
package app.transaction.view

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.ScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel

import theme.AppColors
import theme.AppTypography

/**
 * The order of headers matters. For example, headers[0] becomes the narrow centred first column,
 * headers[1] becomes the sortable time column, and headers[2] gets 130dp.
 */
@Composable
fun transactionListHeader(scrollState: ScrollState, headers: List<String>) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(48.dp)
        .background(AppColors.headerBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the scrolling titles all the width left after the fixed end column, so
        // only this inner row scrolls while that column stays in place.
        Row(modifier = Modifier
            .fillMaxHeight()
            .weight(1f)
            .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            headers.forEachIndexed { index, header ->
                when (index) {
                    // The first column is 48dp wide and centred, and it has none of the 16dp start
                    // padding the other titles get.
                    0 -> {
                        Text(
                            modifier = Modifier.width(48.dp),
                            text = header,
                            textAlign = TextAlign.Center,
                            color = Color.White,
                            style = AppTypography.body()
                        )
                    }
                    1 -> {
                        transactionTimeSort(header)
                    }

                    2 -> {
                        Text(
                            modifier = Modifier
                                .width(130.dp)
                                .padding(start = 16.dp),
                            text = header,
                            textAlign = TextAlign.Start,
                            color = Color.White,
                            style = AppTypography.body()
                        )
                    }

                    // Index 10 is sized by weight rather than by a fixed width like its
                    // neighbours.
                    10 -> {
                        Text(
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 16.dp),
                            text = header,
                            textAlign = TextAlign.Start,
                            color = Color.White,
                            style = AppTypography.body()
                        )
                    }

                    else -> {
                        // Every other position, covering indices 3 to 9 and any beyond 10, gets
                        // 110dp with 16dp start padding.
                        Text(
                            modifier = Modifier
                                .width(110.dp)
                                .padding(start = 16.dp),
                            text = header,
                            textAlign = TextAlign.Start,
                            color = Color.White,
                            style = AppTypography.body()
                        )
                    }
                }
            }
        }
        // 固定宽度的占位列
        Text(
            modifier = Modifier
                .width(56.dp)
                .fillMaxHeight(),
            text = "", textAlign = TextAlign.Start
        )
    }
}

/**
 * Renders the sortable time title as a 150dp clickable cell whose background and icon reflect the
 * current sort order.
 */
@Composable
fun transactionTimeSort(header: String) {
    // viewModel() returns the TransactionTipsViewModel scoped to the nearest ViewModelStoreOwner,
    // so the sort order set here is shared with anything else using that owner.
    val tipsViewModel: TransactionTipsViewModel = viewModel()
    // Only the exact value "asc" counts as ascending. Any other value, such as "desc", shows the
    // normal header background and the gray icon.
    val sortState = tipsViewModel.getSortOrder().value == "asc"
    Row(modifier = Modifier
        .fillMaxHeight()
        .width(150.dp)
        .background(if (sortState) AppColors.selectedBackground() else AppColors.headerBackground())
        .padding(horizontal = 16.dp)
        .clickWithEffect {
            // The tap uses sortState as read during composition: ascending switches to "desc", and
            // anything else switches to "asc".
            tipsViewModel.updateSortOrder(if (sortState) "desc" else "asc")
        },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the title take the cell's 150dp minus its 32dp of horizontal padding,
        // the 10dp gap and the icon's width.
        Text(
            modifier = Modifier.weight(1f),
            text = header,
            textAlign = TextAlign.Start,
            color = Color.White,
            style = AppTypography.body()
        )
        // When ascending, the icon is white on the selected background; otherwise it is gray on
        // the header background.
        Image(painter = painterResource(if (sortState) R.drawable.ic_time_at_sort_white else R.drawable.ic_time_at_sort_gray), contentDescription = null)
    }

}
