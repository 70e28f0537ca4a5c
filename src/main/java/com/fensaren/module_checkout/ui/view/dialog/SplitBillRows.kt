/*
 * Draws the cards of the split-bill and tips dialogs: a dish row and a tip option share one
 * selected look (tinted fill, thicker colored border), and a bill card shows its number, payable
 * and paid mark. Each row only reads its selection flag, from the model's isSelect or the caller's
 * isSelected, and hands taps to the caller's callback, so the caller must change that flag for the
 * highlight to follow a tap.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.util.MoneyFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.getDishPrice
import com.fensaren.module_checkout.model.getQuantityString
import com.fensaren.module_common.ext.clickableNoIndication

/*
 * Rows of the split-bill and tips dialogs.
 */

/**
 * One unpaid dish of the split dialog: name, quantity and price, highlighted while
 * [UnpaidDishesModel.isSelect]; a tap runs [onClick]. [isOnlyAddedDishes] marks the first row of
 * the dishes added since the last split.
 */
@Composable
fun RenderUnpaidDishItem(isOnlyAddedDishes: Boolean, model: UnpaidDishesModel, onClick: () -> Unit) {
    // Read once per composition: the fill, border width and border color below all branch on this
    // one value, so they always agree.
    val selected = model.isSelect.value
    // The same shape is used by the background and the border, so the fill and the outline have
    // matching corners.
    val shape = RoundedCornerShape(8.dp)
    // Modifier order matters: the outer vertical padding comes before the background, so it spaces
    // the cards apart, and the click comes before the inner padding, so the whole card, padding
    // included, takes the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(if (selected) Color(0xFFEAF1FF) else Color.White, shape)
            .border(if (selected) 2.dp else 1.dp, if (selected) Color(0xFF2F6BFF) else Color(0xFFE0E0E0), shape)
            .clickableNoIndication(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The quantity text is appended straight to the name; weight(1f) gives the name all the
        // width left over, pushing the price to the row's end.
        Text(model.dishesItem.spuName + model.getQuantityString(), fontSize = 16.sp, modifier = Modifier.weight(1f))
        Text(MoneyFormatter.formatMoney(model.getDishPrice(false)), fontSize = 16.sp)
    }
}

/** One bill of the split dialog: its number ([index] + 1), amount and paid state. */
@Composable
fun RenderBillOrderItem(index: Int, orderModel: BillOrderModel) {
    Column(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(8.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The index is zero-based, so the first bill (index 0) is titled with 1.
        Text(stringResource(R.string.bill_list_item_title, index + 1), fontSize = 16.sp, fontWeight = FontWeight.W600)
        Text(MoneyFormatter.formatMoney(orderModel.payable.value), fontSize = 18.sp)
        // Only a paid bill gets the third line; an unpaid bill shows just its title and amount.
        if (orderModel.isPaid) Text(stringResource(R.string.bill_list_item_paid), fontSize = 14.sp, color = Color(0xFF999999))
    }
}

/** A preset tip option: the percentage [fromName] and its amount [toAmount]; a tap runs [action]. */
@Composable
fun TipOptionItem(fromName: String, toAmount: String, isSelected: Boolean, action: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    // The styling is the same as the dish row's, so a selected tip looks like a selected dish; a
    // tap only runs action and leaves isSelected to the caller.
    Column(
        modifier = Modifier
            .background(if (isSelected) Color(0xFFEAF1FF) else Color.White, shape)
            .border(if (isSelected) 2.dp else 1.dp, if (isSelected) Color(0xFF2F6BFF) else Color(0xFFE0E0E0), shape)
            .clickableNoIndication(onClick = action)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(fromName, fontSize = 18.sp, fontWeight = FontWeight.W600)
        Text(toAmount, fontSize = 14.sp, color = Color(0xFF666666))
    }
}
