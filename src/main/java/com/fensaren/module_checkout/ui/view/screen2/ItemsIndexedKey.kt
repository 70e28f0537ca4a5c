/*
 * Turns a key function of index and item into one of index alone, by looking the item up in items.
 */
package com.fensaren.module_checkout.ui.view.screen2

internal class ItemsIndexedKey(
  private val key: Function2<Int, Any?, Any>,
  private val items: List<Any?>
) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any = key(index, items[index])
}
