/*
 * Declares the single injection entry point for GiftCardActivity instances.
 */
package com.fensaren.module_crm.gift_card;

public interface GiftCardActivityInjector {

  void injectGiftCardActivity(GiftCardActivity giftCardActivity);
}
