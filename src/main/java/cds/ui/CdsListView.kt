/*
 * The customer display list page and the navigation into the detail page. A four-column grid shows
 * one card per entry in the view model's cdsList, followed by one more item. Tapping a card opens
 * the detail page in edit mode with that entry, and the add tile opens it in add mode with an
 * empty CDSModel. The route path and extra keys used here match the "/module_app/cds/detail" entry
 * in the module_app route table.
 */
package cds.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.cds.CDSViewModel
import theme.AppColors2
import theme.AppTypography

/** Opens the customer display detail page: [settingType] 0 adds a display, 1 edits [model]. */
fun openCdsDetail(settingType: Int, model: CDSModel) {
    // The model travels as a Gson JSON string, because cds_setting_model is declared as a string
    // extra in the route table.
    ARouter.getInstance().build("/module_app/cds/detail")
        .withInt("cds_setting_type", settingType)
        .withString("cds_setting_model", GsonUtils.toJson(model))
        .navigation()
}

/** The customer display settings page: one card per display set up here, and the add tile. */
@Composable
fun CDSListView(viewModel: CDSViewModel) {
    // With four fixed columns, five displays fill the first row plus one cell of the second, and
    // the trailing item becomes the sixth cell.
    LazyVerticalGrid(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.background())
            .padding(16.dp),
        columns = GridCells.Fixed(4),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Test tags follow list position, so cds_item_0 is always the first card, whatever its
        // displayId.
        itemsIndexed(viewModel.cdsList) { index, cds ->
            CdsCard(cds, Modifier.testTag("cds_item_$index"))
        }
        // One extra grid item placed after all the cards; its content comes from
        // CdsViewSingletons.itemLambda.
        item(content = CdsViewSingletons.itemLambda)
    }
}

/**
 * A 120dp card. Tapping it opens the detail page in edit mode (type 1) with this entry.
 */
@Composable
private fun CdsCard(cds: CDSModel, modifier: Modifier) {
    Column(
        modifier
            .fillMaxWidth()
            .height(120.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickableNoIndication { openCdsDetail(1, cds) }
            .padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Text(text = cds.deviceName, style = AppTypography.title().copy(color = AppColors2.textPrimary()))
        // Entries whose display was not available are dimmed rather than hidden. For example, an
        // unavailable display 2 still shows "#2", but in the divider colour.
        Text(
            text = "#${cds.displayId}",
            style = AppTypography.caption().copy(
                color = if (cds.isAvaliable) AppColors2.textSecondary() else AppColors2.divider()
            )
        )
    }
}

/** The tile that adds a customer display. */
@Composable
fun CdsItem() {
    // Same size and shape as the cards. Tapping it opens the detail page in add mode (type 0) with
    // a default CDSModel.
    Column(
        Modifier
            .fillMaxWidth()
            .height(120.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .border(1.dp, AppColors2.divider(), RoundedCornerShape(12.dp))
            .clickableNoIndication { openCdsDetail(0, CDSModel()) }
            .testTag("cds_add"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "+ " + stringResource(R.string.cds_add), style = AppTypography.title().copy(color = AppColors2.textPrimary()))
    }
}
