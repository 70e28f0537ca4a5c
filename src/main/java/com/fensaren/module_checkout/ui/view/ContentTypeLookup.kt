package com.fensaren.module_checkout.ui.view

/**
 * Content type lookup by index; index must lie within items.
 */
class ContentTypeLookup(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type.
        items[index]
        return null
    }
}
