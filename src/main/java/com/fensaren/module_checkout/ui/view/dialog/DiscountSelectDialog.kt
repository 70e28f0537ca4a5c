/*
 * Shows a discount-type picker inside a CommonDialog whose visibility is driven by
 * BillViewModel.discountDialogVisible. A header bar holds a centered title and a cancel icon, and
 * below it a row holds two equal-width DiscountCard tiles, one for bill discounts and one for dish
 * discounts. Every exit path writes false to that shared flag. Only the dismissal paths call
 * onDismiss, while a card tap hides the dialog and then calls only its own discount callback.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDialog
import theme.cardBackground
import theme.dialogBackground
import theme.headerBackground
import theme.primaryText
import app.common.util.StringResUtils

/**
 * A clickable tile that must be placed inside a Row, because it relies on RowScope.weight. Tapping
 * it hides the discount dialog and then runs the caller's action.
 */
@Composable
fun RowScope.DiscountCard(
    billViewModel: BillViewModel,
    text: String,
    onClick: () -> Unit
) {
    // Weight 1f on each card splits the free width equally. If the dialog content spans its 600dp
    // width, 600 minus 80dp of row padding minus 16dp of spacing leaves 504dp, so each card is
    // 252dp wide.
    Box(
        modifier = Modifier
            .weight(1f)
            .height(260.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(cardBackground)
            .clickable {
                // The flag is cleared before onClick runs, so the dialog is already marked hidden
                // when the callback executes. onDismiss is not called on this path.
                billViewModel.discountDialogVisible.value = false
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        // The label is centered by the Box's contentAlignment, so labels of different lengths stay
        // centered in the tile.
        Text(
            text = text,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            color = primaryText
        )
    }
}

/**
 * Builds the dialog from the view model's flag and forwards the three callbacks. The caller
 * decides what each discount choice opens.
 */
@Composable
fun DiscountSelectDialog(
    billViewModel: BillViewModel,
    onDismiss: () -> Unit,
    onBillDiscountClick: () -> Unit,
    onDishDiscountClick: () -> Unit,
) {
    // Visibility follows discountDialogVisible alone; the shown code clears it from a dialog
    // dismissal, the cancel icon and the two cards.
    CommonDialog(
        showState = billViewModel.discountDialogVisible.value,
        horizontalPadding = 0.dp,
        verticalPadding = 0.dp,
        width = 600.dp,
        onDismissClick = {
            billViewModel.discountDialogVisible.value = false
            onDismiss()
        },
    ) {
        // The fixed 352dp height gives 72dp to the header and leaves 280dp, padding included, for
        // the card row beneath it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(352.dp)
                .background(dialogBackground),
            contentAlignment = Alignment.TopStart // 内容整体靠左
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start // 水平方向靠左
            ) {
                // The 20dp horizontal padding keeps the cancel icon off the right edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(headerBackground)
                        .padding(horizontal = 20.dp)
                ) {
                    // The title is aligned to the Box center rather than placed beside the icon,
                    // so it stays centered across the whole header whatever the icon's size.
                    Text(
                        text = StringResUtils.getStringResource(R.string.dis_discount_type),
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.align(Alignment.Center)
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.CenterEnd)
                            .clickableNoIndication {
                                // The cancel icon clears the flag and reports the dismissal, but
                                // calls neither discount callback.
                                billViewModel.discountDialogVisible.value = false
                                onDismiss()
                            }
                    )
                }

                // 两个 weight(1f) 的 item
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(40.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Bill 折扣
                    DiscountCard(
                        billViewModel = billViewModel,
                        text = StringResUtils.getStringResource(R.string.dis_bill_discount),
                        onClick = onBillDiscountClick
                    )

                    // Dish 折扣
                    DiscountCard(
                        billViewModel = billViewModel,
                        text = StringResUtils.getStringResource(R.string.dis_dish_discount),
                        onClick = onDishDiscountClick
                    )
                }
            }
        }

    }
}
