/*
 * Builds two pieces of a shift detail layout: a narrow column holding a fixed-height vertical
 * divider, and a fixed-size cell that stacks a centered title over its content. The cell shows an
 * extra action caption only when a click handler is supplied. That caption is tied to the same
 * handler that makes the whole cell tappable.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_home.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun ShiftDetailItemLineView() {
    // The box is 24dp wide and fills the parent's height, but the divider stays 72dp tall and
    // pinned to the top. In a row taller than 72dp, the line therefore stops short of the bottom.
    Box(modifier = Modifier.width(24.dp).fillMaxHeight(), contentAlignment = Alignment.TopCenter) {
        CommonVerticalDivider(Modifier.height(72.dp), color = AppColors2.divider())
    }
}

@Composable
fun ShiftDetailItemView(title: String, content: String, color: Color? = null, onClick: (() -> Unit)? = null) {
    Column(
        modifier = Modifier.width(200.dp).height(100.dp).clickableNoIndication {
            onClick?.invoke()
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            style = AppTypography.itemTitle().copy(color = AppColors2.itemTitle()),
            textAlign = TextAlign.Center,
        )
        Text(
            text = content,
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            style = AppTypography.itemContent().copy(color = color ?: AppColors2.itemContent()),
            textAlign = TextAlign.Center,
        )
        // Running the block on the nullable handler makes the caption appear only when onClick is
        // non-null. The caption has no click handler of its own and relies on the cell-wide click
        // above.
        onClick?.run {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    modifier = Modifier, text = stringResource(id = R.string.shift_detail),
                    style = AppTypography.caption().copy(color = AppColors2.itemAction())
                )
            }
        }
    }
}
