/*
 * Holds the fully qualified class name of the gift card view model.
 */
package com.fensaren.module_crm.gift_card;

public final class GiftCardViewModelName {
  public static String getClassName() {
    return "com.fensaren.module_crm.gift_card.GiftCardViewModel";
  }
}
