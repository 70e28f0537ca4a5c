/*
 * Maps an ExtraOptions to its id, returned as a CharSequence.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.order.model.detail_v2.ExtraOptions

object ExtraOptionsIdMapper : Function1<ExtraOptions, CharSequence> {
    override fun invoke(it: ExtraOptions): CharSequence = it.id
}
