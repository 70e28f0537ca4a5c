/*
 * Draws one bill of a split bill as a lazy list row; the object is the composable item function,
 * called with the item scope and an index into items. A fixed-height, rounded, bordered box holds
 * a row with the bill label at the start and the formatted amount at the end. For paid bills a
 * stamp image sits over the center. The paid look (border, text color, stamp) follows isPaid,
 * while the amount shown follows whether status equals "paid", so the two are separate checks.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.payableContext

import theme.paidColor
import theme.textPrimaryColor
import theme.unpaidBorderColor
import app.common.util.MoneyFormatter

class SplitBillItemContent(private val items: List<BillOrderModel>, private val viewModel: BillViewModel) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val model = items[index]
        // This one flag drives the border color, both text colors and the stamp.
        val paid = model.isPaid
        // Paid bills show the amount paid, the others what is still payable.
        val amount = if (model.status == "paid") {
            model.paidAmount.value.toLong()
        } else {
            // The payable amount is computed against the view model's payable context. Both
            // branches then reduce to a Long for the formatter.
            model.getPayable(viewModel.payableContext()).value.toLong()
        }
        // Height, border width and corner radius each pass through getScaleValue before becoming
        // dp, so every size here follows the same scaling.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(height = 80.getScaleValue().dp)
            .border(
                3.getScaleValue().dp,
                color = if (paid) paidColor() else unpaidBorderColor(),
                shape = RoundedCornerShape(12.getScaleValue().dp)
            ), contentAlignment = Alignment.TopStart) {
            // SpaceBetween pushes the label to the start and the amount to the end, and each is
            // inset by scaled padding.
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The label joins the localized bill text, a space and billIndex as it stands.
                Text(
                    text = stringResource(id = R.string.bill_number_bill) + " " + model.billIndex,
                    color = if (paid) paidColor() else textPrimaryColor(),
                    fontSize = 24.getScaleValue().sp,
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(start = 20.getScaleValue().dp)
                )
                Text(
                    text = MoneyFormatter.format(
                        amount
                    ),
                    color = if (paid) paidColor() else textPrimaryColor(),
                    fontSize = 24.getScaleValue().sp,
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(end = 20.getScaleValue().dp)
                )
            }


            // The stamp is declared after the row, so it draws on top of the texts. It is centered
            // in the box at a scaled width of 96 and full height, and it has no content
            // description.
            if (paid) {
                Image(painter = painterResource(id = R.drawable.ic_paid),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .width(96.getScaleValue().dp)
                        .fillMaxHeight())
            }
        }
    }

}
