package com.fensaren.module_home.new_ui

import com.fensaren.data.order.data_source.OngoingOrderFilter

/**
 * Sets the third-party order count from an [OngoingOrderFilter] result.
 */
class OrderDataSetter(
    private val viewModel: HomeViewModel
) : (OngoingOrderFilter) -> Unit {

    /**
     * Overwrites the count on every call with the filter's picked count.
     */
    override operator fun invoke(data: OngoingOrderFilter) {
        viewModel.thirdPartyOrderCount.value = data.pickedCount()
    }

}
