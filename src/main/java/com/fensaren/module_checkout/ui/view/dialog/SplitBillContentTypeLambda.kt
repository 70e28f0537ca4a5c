package com.fensaren.module_checkout.ui.view.dialog

// Content type of a row: the row is read, but no type is given.
private class SplitBillContentTypeLambda(
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // An index outside the list still throws IndexOutOfBoundsException here.
        items[i]
        return null
    }
}
