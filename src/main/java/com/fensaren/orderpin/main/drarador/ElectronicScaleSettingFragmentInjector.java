/*
 * Declares the single call a component offers to inject an ElectronicScaleSettingFragment's
 * members.
 */
package com.fensaren.orderpin.main.drarador;

public interface ElectronicScaleSettingFragmentInjector {
  void injectElectronicScaleSettingFragment(ElectronicScaleSettingFragment electronicScaleSettingFragment);
}
