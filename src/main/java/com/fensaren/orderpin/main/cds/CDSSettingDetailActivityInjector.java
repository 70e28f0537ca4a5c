/*
 * Declares the single call a component offers to inject a CDSSettingDetailActivity's members.
 */
package com.fensaren.orderpin.main.cds;

public interface CDSSettingDetailActivityInjector {
  void injectCDSSettingDetailActivity(CDSSettingDetailActivity cDSSettingDetailActivity);
}
