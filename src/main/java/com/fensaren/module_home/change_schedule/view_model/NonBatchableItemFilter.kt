/*
 * Predicate that returns true for terminal items whose canBatch check fails. As a function type,
 * it can be passed straight to filter.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.canBatch

object NonBatchableItemFilter : (ThirdPartyTerminalItemModel) -> Boolean {
    override fun invoke(item: ThirdPartyTerminalItemModel): Boolean {
        return !item.canBatch()
    }
}
