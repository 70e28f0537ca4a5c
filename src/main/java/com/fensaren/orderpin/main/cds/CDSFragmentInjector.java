/*
 * Declares the single call a component offers to inject a CDSFragment's members.
 */
package com.fensaren.orderpin.main.cds;

public interface CDSFragmentInjector {
  void injectCDSFragment(CDSFragment cDSFragment);
}
