/*
 * Maps an ExtraNeeding to its id, returned as a CharSequence.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.order.model.detail_v2.ExtraNeeding

object ExtraNeedingIdMapper : Function1<ExtraNeeding, CharSequence> {
    override fun invoke(it: ExtraNeeding): CharSequence = it.id
}
