/*
 * Draws the lazy-list tile that starts a new bill: a dashed-bordered box with an icon and a label,
 * and a tap on it calls the view model's addNewBill. The model's isAddBillActive flag sets the
 * border colour, the icon drawable and the label colour together.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.dashedBorder

import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/**
 * Typed as a composable function over LazyItemScope, so an instance can be passed where lazy item
 * content is expected; invoke only delegates to RenderAddBillItem.
 */
internal class AddBillItemContent(private val model: BillViewModel) :
    @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        RenderAddBillItem(scope = scope)
    }

    @Composable
    fun RenderAddBillItem(scope: LazyItemScope) {
        // True gives the active colour and false the default one; the icon and the text repeat the
        // same test, so all three switch at once.
        val borderColor =
            if (model.isAddBillActive()) AppColors2.activeColor() else AppColors.defaultColor()
        Box(
            modifier = Modifier
                .width(320.dp)
                .fillMaxHeight()
                .dashedBorder(borderColor, 2.dp, 6.dp, 6.dp)
                .clickableNoIndication { model.addNewBill() },
            contentAlignment = Alignment.Center,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // contentDescription is null, so accessibility services treat the icon as
                // decorative and rely on the label text.
                Image(
                    painter = painterResource(id = if (model.isAddBillActive()) R.drawable.ic_common_symbol_increase else R.drawable.ic_add_bill),
                    contentDescription = null,
                    Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(id = R.string.bill_add_to_new_bill), color =
                    if (model.isAddBillActive()) AppColors2.activeColor() else AppColors.defaultColor(),
                    style = AppTypography.labelStyle()
                )
            }
        }
    }
}
