/*
 * Adapts a span function that takes grid scope, index and payment model into the two-argument span
 * form a lazy grid expects. It looks up the model from items by index.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.fensaren.module_checkout.model.PaymentModel

class PaymentMethodItemSpan(
    private val span: Function3<LazyGridItemSpanScope, Int, PaymentModel, GridItemSpan>,
    private val items: List<PaymentModel>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index])
    }

}
