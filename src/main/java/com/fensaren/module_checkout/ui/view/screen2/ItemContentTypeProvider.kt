package com.fensaren.module_checkout.ui.view.screen2

class ItemContentTypeProvider (
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type; the lookup only checks the index
        items[index]
        // Every index gets the same null type; an out-of-range index throws first.
        return null
    }
}
