package com.fensaren.module_checkout.ui.view.dialog

// Content type of a row: the row is read, but no type is given.
private class SplitBillItemTypeLambda(
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // An index outside the list throws here, despite the null result.
        items[i]
        return null
    }
}
