/*
 * Composable row renderer for an indexed lazy list of bills. It turns each index into a
 * TipsEnterBillItemView and passes along the shared selection, gift-card flag and select callback.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_order_list.R

public class ItemsIndexedItem(
    private val items: List<Any?>,
    private val billList: List<Any?>,
    private val selectTransaction: BillTransactionModel,
    private val isGiftCard: Boolean,
    private val onSelect: (BillTransactionModel) -> Unit,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be an OrderDetailBillModel. Any other type, or null, makes
        // this cast throw.
        val item: OrderDetailBillModel = items.get(index) as OrderDetailBillModel
        // The bill number is one-based, so index 0 reads as the bill label followed by " 1".
        val content = stringResource(R.string.bill_number_bill) + " " + (index + 1)
        // The size is taken from billList, not from items. With zero or one bill the row gets an
        // empty title, so no "bill 1" label appears.
        val title = if (billList.size <= 1) "" else content
        TipsEnterBillItemView(
            title = title,
            item = item,
            selectTransaction,
            isGiftCard = isGiftCard,
            onSelect = onSelect
        )
    }
}
