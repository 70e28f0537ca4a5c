package com.fensaren.module_checkout.ui.view.screen2

class PaidBillContentTypeLambda(
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Returning null for every item puts all rows in one reuse group.
     */
    override fun invoke(index: Int): Any? {
        // every item has a null content type; the lookup still checks the index
        items[index]
        return null
    }
}
