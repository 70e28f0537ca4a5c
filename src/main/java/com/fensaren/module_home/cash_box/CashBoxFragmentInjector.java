package com.fensaren.module_home.cash_box;

/**
 * Hilt_CashBoxFragment casts its generated component to this interface; the component implements it.
 */
public interface CashBoxFragmentInjector {
  void injectCashBoxFragment(CashBoxFragment cashBoxFragment);
}
