package com.fensaren.module_checkout.ui.view.screen2

/**
 * Still throws for an out-of-range index, because items[index] is read first.
 */
internal class ItemsIndexedContentType(
  private val items: List<Any?>
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    // No content type; the item is only looked up
    items[index]
    return null
  }
}
